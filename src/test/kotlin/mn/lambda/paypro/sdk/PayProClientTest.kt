/*
 * Checks PayProClient against fake PayPro services bound through Robolectric's shadow application.
 * call registers a binder for the bank's service intent, runs an nfcCard action and drains the
 * main looper, so the response is set before it returns. error swaps in a service whose run
 * answers as the lambda says and returns the error message. The tests cover decoding, package
 * choice by bank, and each failure becoming a PayProResponse.Error.
 */
package mn.lambda.paypro.sdk

import android.content.ComponentName
import android.content.Intent
import android.os.RemoteException
import com.lambda.paypro.IPayProListener
import com.lambda.paypro.IPayProService
import com.lambda.paypro.PayProServiceStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PayProClientTest {
    private val app = RuntimeEnvironment.getApplication()

    // Runs an NFCCard action as an app does, `service` playing the PayPro app of `bank`.
    private fun call(payload: String?, bank: String? = null, service: IPayProService = PayProServiceStandIn()): PayProResponse<NFCCard>? {
        // A null bank gives "com.lambda.paypro"; "xac" gives "com.lambda.paypro.xac".
        val intent = Intent("android.intent.action.PAYPRO.SERVICE").setPackage("com.lambda.paypro" + (bank?.let { ".$it" } ?: ""))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, "S"), service.asBinder())
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        var response: PayProResponse<NFCCard>? = null
        PayProClient<NFCCard>(app, 30, "nfcCard", payload, NFCCard::class.java) { response = it }.execute(bank)
        // Runs the queued main-looper tasks so the callback has fired before the response is read.
        ShadowLooper.idleMainLooper()
        return response
    }

    private fun error(answer: (IPayProListener) -> Unit) = (call(null, null, object : IPayProService.Stub() {
        override fun run(timeout: Int, action: String?, payload: String?, listener: IPayProListener) = answer(listener)
    }) as PayProResponse.Error).message

    @Test
    fun successIsDecodedAndUnbinds() {
        // 9007199254740993 is 2^53+1, which a double cannot hold exactly, so this shows uidDec
        // keeps every digit. The one unbound connection shows the client unbinds after answering.
        assertEquals(9007199254740993, (call("""{"uidDec":9007199254740993}""") as PayProResponse.Success).data.uidDec)
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
    }

    @Test
    fun bankChoosesThePackage() {
        assertTrue(call("{}", "xac") is PayProResponse.Success)
        // An unknown bank makes execute throw this message to the caller rather than returning an
        // Error response.
        assertEquals("Invalid bank - [visa]", runCatching { call("{}", "visa") }.exceptionOrNull()?.message)
        // No connection stays bound: neither the successful xac call nor the rejected visa call
        // leaves one.
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
    }

    @Test
    fun failuresBecomeErrors() {
        assertEquals("declined", error { it.onResult(false, "declined", null) })
        // With no message, a failure falls back to this default text. A success with a null
        // payload gets the same text.
        assertEquals("Алдаа гарлаа", error { it.onResult(false, null, null) })
        assertEquals("Алдаа гарлаа", error { it.onResult(true, null, null) })
        // A RemoteException thrown by the service becomes an Error that carries the exception's
        // message.
        assertEquals("gone", error { throw RemoteException("gone") })
        // Losing the service before it answers gives the system error text.
        assertEquals("Системийн алдаа", error { shadowOf(app).boundServiceConnections.last().onServiceDisconnected(ComponentName(app, "S")) })
        // "[1]" is an array where an object is expected, so the decoder's message names
        // BEGIN_OBJECT.
        assertTrue(error { it.onResult(true, null, "[1]") }.contains("BEGIN_OBJECT"))
        // bindService now fails, and that also yields the system error.
        shadowOf(app).declareActionUnbindable("android.intent.action.PAYPRO.SERVICE")
        assertEquals("Системийн алдаа", (call(null) as PayProResponse.Error).message)
    }
}
