/*
 * Checks how OPGameNativeAPI routes requests: a method written as "module.name" goes to the
 * handler registered for that module, and the reply echoes the requestId along with a code and
 * data. A test handler for module "test" is registered before each test; it answers echo with
 * params.text and throws for every other method. The error codes tell malformed input apart from
 * routing failures and handler failures.
 */
package com.game.opsdk.core

import com.game.opsdk.base.OPGameNativeAPI
import com.game.opsdk.core.api.BaseCommonApi
import com.game.opsdk.core.api.MethodHandler
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseCommonApiTest {

    /**
     * fail is listed as supported even though handle throws for it, so the bridge does reach the
     * handler and has to turn the exception into an error reply.
     */
    private class EchoHandler : MethodHandler {
        override fun handle(method: String, params: Map<String, Any>?): Any? =
            if (method == "echo") params?.get("text") else throw IllegalArgumentException("no $method")

        override fun getModuleName() = "test"
        override fun getSupportedMethods() = listOf("echo", "fail")
    }

    @Before
    fun register() {
        BaseCommonApi.registerHandler(EchoHandler())
    }

    @Test
    fun requestReachesTheRegisteredHandlerAndItsReplyComesBack() {
        val reply = JSONObject(OPGameNativeAPI.handleRequest("""{"requestId":7,"method":"test.echo","params":{"text":"hi"}}"""))
        assertEquals(7, reply.getInt("requestId"))
        assertEquals(0, reply.getInt("code"))
        assertEquals("hi", reply.getString("data"))
        assertEquals(listOf("echo", "fail"), OPGameNativeAPI.getSupportedMethods("test"))
        assertEquals(listOf("echo", "fail"), OPGameNativeAPI.getAllSupportedMethods()["test"])
        assertEquals(true, "test" in OPGameNativeAPI.getRegisteredModules())
    }

    @Test
    fun badRequestsGetErrorReplies() {
        fun code(request: String) = JSONObject(OPGameNativeAPI.handleRequest(request)).getInt("code")
        // The requestId is still read back when method is not a string.
        val malformed = JSONObject(OPGameNativeAPI.handleRequest("""{"requestId":3,"method":["x"]}"""))
        assertEquals(3, malformed.getInt("requestId"))
        assertEquals(-1, malformed.getInt("code"))
        // A method with no module prefix gives -2, an unknown module -3 and a throwing handler -4;
        // a request with no method, or empty input, gives -1.
        assertEquals(-2, code("""{"requestId":1,"method":"echo"}"""))
        assertEquals(-3, code("""{"requestId":1,"method":"nope.echo"}"""))
        assertEquals(-4, code("""{"requestId":1,"method":"test.fail"}"""))
        assertEquals(-1, code("""{"requestId":2}"""))
        assertEquals(-1, code(""))
    }
}
