/*
 * Adds nothing to AdAnalyzer2 beyond fixing its type argument to Any; the body is empty.
 */
package p.haeg.adnetwork

class XiaomiNativeAdapter(mediationParams: MediationParams) : AdAnalyzer2<Any>(mediationParams) {

}
