/*
 * Keeps pending card-payment callbacks in a concurrent map keyed by random UUID strings. enqueue
 * stores a callback and returns its id. complete looks that id up and invokes the callback with a
 * CardPaymentResult built from Bundle extras, or with an Error.
 */
package mn.lambda.paypro.sdk

import android.os.Bundle
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import mn.lambda.paypro.sdk.payment.card.CardPaymentResult

internal object RequestRegistry {
    private val map = ConcurrentHashMap<String, (PayProResponse<CardPaymentResult>) -> Unit>()

    fun enqueue(cb: (PayProResponse<CardPaymentResult>) -> Unit): String {
        val id = UUID.randomUUID().toString()
        map[id] = cb
        return id
    }

    fun complete(reqId: String, extras: Bundle?) {
        // Removing before invoking means a second complete for the same id, or an unknown id,
        // finds nothing and returns silently.
        val cb = map.remove(reqId) ?: return
        // Null extras or a missing or false succeed go to the error branch. On success, missing
        // strings become "" and a missing amount becomes 0.0.
        if (extras?.getBoolean("succeed") == true) {
            cb(
                PayProResponse.Success(
                    CardPaymentResult(
                        merchantId = extras.getString("merchantId", ""),
                        terminalId = extras.getString("terminalId", ""),
                        amount     = extras.getDouble("amount"),
                        traceno    = extras.getString("traceno", ""),
                        batchno    = extras.getString("batchno", ""),
                        maskedPAN  = extras.getString("maskedPAN", ""),
                        systemRef  = extras.getString("systemRef", ""),
                        approveCode= extras.getString("approveCode", "")
                    )
                )
            )
        } else {
            // Without extras the message is the fixed system error text. With extras but no
            // message key, the failure default is used.
            val msg = extras?.getString("message", "Гүйлгээ амжилтгүй") ?: "Системийн алдаа"
            cb(PayProResponse.Error(msg))
        }
    }
}
