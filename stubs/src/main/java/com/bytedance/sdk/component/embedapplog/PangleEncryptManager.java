// Stand-in for Pangle SDK class PangleEncryptManager: here a served message is not encrypted, so
// decryptType4 hands it back as it is, with the type.
package com.bytedance.sdk.component.embedapplog;

import android.util.Pair;

public final class PangleEncryptManager {
    private PangleEncryptManager() {}

    public static Pair<Integer, Object> decryptType4(String message) { return new Pair<>(4, message); }
}
