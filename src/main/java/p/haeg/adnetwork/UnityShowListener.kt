/*
 * Default helper that, for a non-null uuid and only when Unity's ShowModule class is loadable,
 * marks that show as COMPLETED through ShowModule.
 */
package p.haeg.adnetwork

import com.unity3d.ads.UnityAds
import com.unity3d.services.ads.operation.show.ShowModule

internal interface UnityShowListener {
    fun notifyShowComplete(uuid: String?) {
        uuid?.let {
            if (AdUtils.isClassLoadable("com.unity3d.services.ads.operation.show.ShowModule")) {
                ShowModule.getInstance()
                    .onUnityAdsShowComplete(it, UnityAds.UnityAdsShowCompletionState.COMPLETED)
            }
        }
    }
}
