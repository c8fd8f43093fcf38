package com.dorverel.transfer.feature.translate.translator.multi

/**
 * A channel's answer: on success result holds one translated line per line asked, in order;
 * statusCode is the service's (or -100 for a timeout or failure, -300 offline).
 */
class MultiTransResult(var statusCode: Int, var channel: String, val to: String) {
    var isTranslateSuc = false
    var result: List<String> = emptyList()
    var errorMsg: String? = null
    var costTime = 0L
}
