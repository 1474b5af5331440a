// Stand-in for Pangle SDK class TTAdConstant: the SDK's constants (its presence marks the SDK as there).
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    private TTAdConstant() {}
}
