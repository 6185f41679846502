/*
 * Drives CardPaymentActivity through Robolectric as the PayPro app would. start launches the
 * go-between from the application, builds the activity from the started intent and captures the
 * request that the activity sends on. The tests feed results back with receiveResult and check
 * what the callback collected in responses, which gathers every start within a test.
 */
package mn.lambda.paypro.sdk.payment.card

import android.app.Activity
import android.content.Intent
import mn.lambda.paypro.sdk.PayProResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CardPaymentTest {
    private val responses = mutableListOf<PayProResponse<CardPaymentResult>>()

    // Starts a payment as an app does; gives the go-between activity and its request to PayPro.
    private fun start(bank: String?): Pair<Activity, Intent> {
        val app = RuntimeEnvironment.getApplication()
        CardPaymentActivity.start(app, 1500.0, bank) { responses.add(it) }
        // setup runs onCreate with no saved state, so the payment request is sent.
        val activity = Robolectric.buildActivity(CardPaymentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        return activity to shadowOf(activity).nextStartedActivityForResult.intent
    }

    @Test
    fun approvedPaymentGivesResult() {
        val (activity, request) = start("xac")
        assertEquals("android.intent.action.PAYPRO.PAYMENT/com.lambda.paypro.xac", request.action + "/" + request.`package`)
        assertEquals(1500.0, request.getDoubleExtra("amount", 0.0), 0.0)
        val extras = Intent().putExtra("succeed", true).putExtra("amount", 1500.0).putExtra("approveCode", "A1")
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, extras)
        val result = (responses.single() as PayProResponse.Success).data
        // merchantId was not returned, so it comes out as an empty string rather than null.
        assertEquals(listOf(1500.0, "A1", ""), listOf(result.amount, result.approveCode, result.merchantId))
        // After the result, onActivityResult calls finish.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failuresCompleteOnce() {
        val (declined, declinedRequest) = start(null)
        assertEquals("com.lambda.paypro", declinedRequest.`package`)
        // A result of succeed=false maps to "Гүйлгээ амжилтгүй".
        shadowOf(declined).receiveResult(declinedRequest, Activity.RESULT_OK, Intent().putExtra("succeed", false))
        val (cancelled, cancelledRequest) = start(null)
        // A cancel carries null data. It is delivered twice, yet yields only one "Системийн алдаа"
        // response, since a request completes once.
        repeat(2) { shadowOf(cancelled).receiveResult(cancelledRequest, Activity.RESULT_CANCELED, null) }
        assertEquals(listOf("Гүйлгээ амжилтгүй", "Системийн алдаа"), responses.map { (it as PayProResponse.Error).message })
    }
}
