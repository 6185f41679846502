// Stand-in for the service of the PayPro app, the host that is not rebuilt: it answers every
// action as a success whose result is the payload it was sent.
package com.lambda.paypro

class PayProServiceStandIn : IPayProService.Stub() {
    override fun run(timeout: Int, action: String?, payload: String?, listener: IPayProListener) {
        listener.onResult(true, null, payload)
    }
}
