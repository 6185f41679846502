/*
 * Holds a device's serial number as a read-only string.
 */
package mn.lambda.paypro.sdk

class DeviceInfo(val serialNumber: String) {

}
