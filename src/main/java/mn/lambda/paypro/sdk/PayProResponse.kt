/*
 * Result of a call: Success carrying data, or Error carrying a message.
 */
package mn.lambda.paypro.sdk

sealed class PayProResponse<T> {
    class Success<T>(val data: T) : PayProResponse<T>()
    class Error<T>(val message: String) : PayProResponse<T>()
}
