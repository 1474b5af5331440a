/*
 * A single-method interface that maps ad info, possibly null, to an optional AdBridgeProvider.
 */
package p.haeg.adnetwork

fun interface MetaDataExtractorProvider{
    fun extractMetaData(metaDataExtractor: BaseAdInfo<*>?): AdBridgeProvider?
}
