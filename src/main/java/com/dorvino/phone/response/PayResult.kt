package com.dorvino.phone.response

/**
 * Alipay's answer from PayTask.payV2: resultStatus "9000" paid, "6001" cancelled, "4000" failed.
 */
class PayResult(raw: Map<String, String>?) {
    val resultStatus: String? = raw?.get("resultStatus")
    val result: String? = raw?.get("result")
    val memo: String? = raw?.get("memo")
}
