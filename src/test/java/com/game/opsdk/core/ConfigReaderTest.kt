/*
 * Checks that the default config in the app's assets is loaded through BaseConfigReader into typed
 * fields, and that reading an asset that does not exist returns null rather than throwing.
 */
package com.game.opsdk.core

import org.robolectric.RuntimeEnvironment
import com.game.opsdk.core.config.BaseConfigReader
import com.game.opsdk.core.config.ConfigReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigReaderTest {

    @Test
    fun encryptedAssetsConfigIsReadBack() {
        val context = RuntimeEnvironment.getApplication()
        val config = BaseConfigReader.loadDefaultConfig(context)!!
        assertEquals("example", config.app.channel)
        assertEquals("appsflyer", config.analytics.attributionSdkType)
        assertNull(ConfigReader.readFromAssets(context, "missing.json"))
    }
}
