/*
 * Holds process-wide app and session state: the session id and start time, the app's package and
 * version details read through the MibeFen context, the API key and a WebView user agent cached in
 * LocalStorage under "ua". A version-change flag is computed once at startup and decides whether
 * the stored user agent may be reused. loadUserAgent resolves the user agent from memory, then
 * storage, then a WebView on the main thread. prepareSession uses it so the session id and start
 * time are created only after that resolution. setApiKey must run before getApiKey.
 */
package p.haeg.adnetwork

import android.app.Application
import android.os.Build
import android.webkit.WebView
import androidx.annotation.MainThread
import com.mibefen.sdk.engine.MibeFen
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object AppContext {

    @JvmStatic
    val instance: AppContext
        get() = this

    /**
     * Created on first access and then fixed for the life of the process.
     */
    @get:JvmName("sessionUuidValue")
    private val sessionUuid: UUID by lazy { UUID.randomUUID() }
    /**
     * Taken on first access, not when the object is created, so session durations count from
     * whichever call touches it first.
     */
    @get:JvmName("startTimeValue")
    private val startTime by lazy { System.currentTimeMillis() }
    private val fujitsuCheck by lazy { Build.MANUFACTURER?.contains("fujitsu", ignoreCase = true) != true }
    /**
     * An empty value means "not resolved yet"; loadUserAgent goes on to storage or a WebView while
     * it stays empty.
     */
    private var userAgent: String = ""

    private val packageName by lazy { MibeFen.getContext()?.packageName }
    /**
     * Null when there is no context, and an empty string when the package info has no versionName.
     */
    private val versionName by lazy {
        MibeFen.getContext()?.let { appContext ->
            MibeFen.getContext()?.packageManager?.getPackageInfo(appContext.packageName, 0)?.versionName ?: ""
        }
    }
    /**
     * Uses longVersionCode on API 28+ and widens the int versionCode below that; null when the
     * context or package manager is missing.
     */
    @get:JvmName("versionCodeValue")
    private val versionCode by lazy {
        MibeFen.getContext()?.let { appContext ->
            appContext.packageManager?.getPackageInfo(appContext.packageName, 0)
        }?.let { packageInfo ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        }
    }
    /**
     * Evaluated once, when the object initializes; the versionName delegate above is already set
     * up by then, so checkVersionChanged can read it.
     */
    private var versionChanged: Boolean = checkVersionChanged()
    private val sessionStarted = AtomicBoolean(false)
    private lateinit var apiKey: String
    private var sessionCounter = 0
    private val userAgentLoaded = AtomicBoolean(false)

    public fun getAppVersionName() = versionName

    public fun getVersionCode() = versionCode

    /**
     * Truncates toward zero: a start of 10_000 ms and a now of 15_900 ms gives 5 seconds.
     */
    public fun getSessionDurationSeconds() = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime)

    public fun getStartTime() = startTime

    public fun getSessionUuid(): UUID = sessionUuid

    public fun getUserAgent() = userAgent

    /**
     * Pre-increment, so the first call returns 1.
     */
    public fun incrementSessionCounter(): Int {
        return ++sessionCounter
    }

    /**
     * Must run on the main thread because it creates a WebView. If there is no context or creation
     * throws, userAgent keeps its previous value and the loaded flag stays false.
     */
    @MainThread
    private fun fetchUserAgent() {
        MibeFen.getContext()?.let {
            try {
                userAgent = WebView(it).settings.userAgentString
                LocalStorage.getInstance().putString("ua", userAgent)
                userAgentLoaded.set(true)
            } catch (e: Exception) {
                MibeFenLog.ignore(e)
            }
        }

    }

    public fun isVersionChanged() = versionChanged

    /**
     * The stored defaults are "0", so on a device with no stored versions this is true; it is also
     * true if either the SDK version or the app version differs from its stored copy.
     */
    private fun checkVersionChanged() =
        "2.34.0" != LocalStorage.getInstance().getString("sdk_last_version", "0") ||
                getAppVersionName() != LocalStorage.getInstance().getString("p_last_version", "0")

    public fun prepareSession() {
        loadUserAgent {
            // Forces the lazy session id and start time to be created here
            getSessionUuid()
            getStartTime()
        }
    }

    public fun isUserAgentMissing() = !userAgentLoaded.get()


    public fun markSessionStarted() {
        if (!sessionStarted.get()) {
            sessionStarted.set(true)
        }
    }

    /**
     * Every path invokes the callback once, including a failed fetch, so callers may still see an
     * empty user agent. Off the main thread the callback runs later on Main, after this method has
     * returned.
     */
    public fun loadUserAgent(callback: () -> Unit) {
        if (userAgent.isNotEmpty()) {
            callback()
            return
        }

        // After a version change, the stored copy is skipped and the user agent is read again from
        // a WebView.
        if (!versionChanged) {
            val userAgentSaved = LocalStorage.getInstance().getString("ua", null)

            if (userAgentSaved != null) {
                userAgent = userAgentSaved
                callback()
                return
            }
        }

        if (AdUtils.isMainThread()) {
            fetchUserAgent()
            callback()
        } else {
            ScopeProvider.instance.sharedScope.launch(Dispatchers.Main) {
                fetchUserAgent()
                callback()
            }
        }
    }

    /**
     * Only the first non-empty value is accepted; once the flag is set, later calls are ignored.
     */
    public fun setUserAgent(userAgent: String?) {
        if (!userAgentLoaded.get() && !userAgent.isNullOrEmpty()) {
            userAgentLoaded.set(true)
            this.userAgent = userAgent
            LocalStorage.getInstance().putString("ua", userAgent)
        }
    }

    fun getAppPackageName() = packageName

    /** The name of this app process (the package name in the app's main process). */
    fun getProcessName(): String? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else packageName

    /** Set to fetch the remote configs again even when their stored copies are fresh. */
    @Volatile
    var forceRemoteConfig = false

    /**
     * Throws UninitializedPropertyAccessException if setApiKey has not been called yet.
     */
    internal fun getApiKey() = apiKey

    internal fun setApiKey(apiKey: String) {
        this.apiKey = apiKey
    }
}
