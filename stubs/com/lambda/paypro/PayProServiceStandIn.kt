/*
 * Stand-in for the PayPro app's service: the PayPro app is the host and is not rebuilt here. It
 * answers every action as a success whose result is the payload it was sent.
 */
package com.lambda.paypro

class PayProServiceStandIn : IPayProService.Stub() {
    override fun run(timeout: Int, action: String?, payload: String?, listener: IPayProListener) {
        listener.onResult(true, null, payload)
    }
}
