// Stand-in for AppLovin's adapter class inside other mediations (only its type is looked for).
package com.applovin.mediation;

public class ApplovinAdapter {
}
