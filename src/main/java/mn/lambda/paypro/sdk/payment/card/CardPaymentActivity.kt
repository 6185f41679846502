/*
 * Runs a card payment in the PayPro app for the calling app. start parks the callback in
 * RequestRegistry under a request id and launches this activity with the id, amount and target
 * package as extras. onCreate forwards the amount to the PayPro payment screen, and
 * onActivityResult hands the returned extras to RequestRegistry.complete under the same id, then
 * finishes.
 */
package mn.lambda.paypro.sdk.payment.card

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import mn.lambda.paypro.sdk.PayProResponse
import mn.lambda.paypro.sdk.RequestRegistry

/**
 * Invisible go-between: it opens the PayPro app's payment screen and hands its result to
 * RequestRegistry.
 */
class CardPaymentActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity has asked already and only waits for the result.
        if (savedInstanceState == null) {
            val payment = Intent("android.intent.action.PAYPRO.PAYMENT")
            payment.setPackage(intent.getStringExtra("package"))
            payment.putExtra("amount", intent.getDoubleExtra("amount", 0.0))
            startActivityForResult(payment, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled screen gives null extras, which the tests show becoming a "Системийн алдаа"
        // error; a second result for the same id produces no second callback.
        RequestRegistry.complete(intent.getStringExtra("reqId") ?: "", data?.extras)
        finish()
    }

    companion object {
        // A null bank pays in "com.lambda.paypro", bank "xac" in "com.lambda.paypro.xac".
        fun start(context: Context, amount: Double, bank: String? = null, callback: (PayProResponse<CardPaymentResult>) -> Unit) {
            val intent = Intent(context, CardPaymentActivity::class.java)
            // The context may be the application rather than an activity, and Android requires
            // this flag to start an activity from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("reqId", RequestRegistry.enqueue(callback))
            intent.putExtra("amount", amount)
            intent.putExtra("package", if (bank == null) "com.lambda.paypro" else "com.lambda.paypro.$bank")
            context.startActivity(intent)
        }
    }
}
