package mn.lambda.paypro.sdk.payment.card

/**
 * One approved card payment, with the fields as the PayPro app returned them.
 */
class CardPaymentResult(
    val merchantId: String,
    val terminalId: String,
    val amount: Double,
    val traceno: String,
    val batchno: String,
    val maskedPAN: String,
    val systemRef: String,
    val approveCode: String
) {

}
