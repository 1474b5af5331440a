/*
 * Banner adapter that takes all its behaviour from AdAnalyzer2 and adds no members.
 */
package p.haeg.adnetwork

internal class BannerAdapter2(mediationParams: MediationParams): AdAnalyzer2<Any>(mediationParams)
