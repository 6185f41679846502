// Example: an app reads an NFC card through PayPro, then takes a card payment. Robolectric plays
// Android, and PayProServiceStandIn with a few shadow calls the PayPro app.
package example

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import com.lambda.paypro.PayProServiceStandIn
import mn.lambda.paypro.sdk.NFCCard
import mn.lambda.paypro.sdk.PayProClient
import mn.lambda.paypro.sdk.PayProResponse
import mn.lambda.paypro.sdk.payment.card.CardPaymentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric simulates Android, so both the binding and the activity round trip run inside the
 * JVM.
 */
@RunWith(RobolectricTestRunner::class)
class PayProExample {
    /**
     * Any response that is not Success is cast to Error, so only those two kinds are expected
     * here.
     */
    private fun <T> show(response: PayProResponse<T>, text: (T) -> String) =
        println(if (response is PayProResponse.Success) text(response.data) else (response as PayProResponse.Error).message)

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // The PayPro app's part: its service answers PayProClient's bind.
        val service = Intent("android.intent.action.PAYPRO.SERVICE").setPackage("com.lambda.paypro")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, ComponentName(app, "S"), PayProServiceStandIn())
        // Keeps the client's own unbind after an answer from being reported back to it as a lost
        // service.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)

        PayProClient<NFCCard>(app, 30, "nfcCard", """{"uid":"04A1B2C3","uidDec":77705923}""", NFCCard::class.java) {
            show(it) { card -> "NFC card uid: ${card.uid}" }
        }.execute()

        // This only launches the go-between activity; the callback waits in RequestRegistry until
        // the PayPro result comes back.
        CardPaymentActivity.start(app, 25000.0) {
            show(it) { paid -> "Card payment: ${paid.amount}, approve code ${paid.approveCode}" }
        }
        // The PayPro app's part: it approves the amount that was asked.
        val activity = Robolectric.buildActivity(CardPaymentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The payment request that the go-between's onCreate sent to PayPro.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val approval = Intent().putExtra("succeed", true).putExtra("approveCode", "123456")
        // Echoing the requested 25000.0 makes the callback print "Card payment: 25000.0, approve
        // code 123456".
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, approval.putExtra("amount", request.getDoubleExtra("amount", 0.0)))
    }
}
