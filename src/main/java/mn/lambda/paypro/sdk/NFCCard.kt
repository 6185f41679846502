/*
 * Holds an NFC card's uid string together with its uidDec number.
 */
package mn.lambda.paypro.sdk

class NFCCard(val uid: String, val uidDec: Long) {

}
