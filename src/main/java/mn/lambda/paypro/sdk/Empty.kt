package mn.lambda.paypro.sdk

/**
 * Has no fields, so decoding a result into this type with Gson keeps nothing from the JSON.
 */
class Empty {
    /*
        Хариу дөнгөлтгүй үед ашиглана
     */
}
