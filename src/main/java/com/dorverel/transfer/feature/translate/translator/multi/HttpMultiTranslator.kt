/*
 * Translates lines through one channel of the service: translate splits them into chunks bounded
 * by maxLength, sends each chunk through request and joins the returned lines in chunk order.
 * Subclasses may override request, as the Google channel does. MultiResultHandler checks the line
 * count afterwards.
 */
package com.dorverel.transfer.feature.translate.translator.multi

import com.dorverel.transfer.feature.translate.translator.TranslatorSetting
import com.dorverel.transfer.feature.translate.translator.iterface.multi.IMultiTranslator
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * A channel of the translation service: the lines go in requests of at most maxLength characters
 * (POST <server>translate/<channel>, JSON {from, to, texts[, key]}; the answer is {texts}).
 */
abstract class HttpMultiTranslator(private val channel: String, private val maxLength: Int) : IMultiTranslator {

    protected open fun request(body: JSONObject): Pair<Int, String?> {
        // serverUrl() is joined to the path without a separator, so it must end with a slash.
        val connection = URL("${TranslatorSetting.serverUrl()}translate/$channel").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        try {
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            val code = connection.responseCode
            // A non-200 error body is read and dropped; the caller gets only the code, with null
            // text.
            if (code != 200) connection.errorStream?.use { it.readBytes() }
            return code to (if (code == 200) connection.inputStream.bufferedReader().use { it.readText() } else null)
        } finally {
            connection.disconnect()
        }
    }

    override fun translate(data: MultiTransData): MultiTransResult {
        val result = MultiTransResult(0, channel, data.to)
        val lines = ArrayList<String>()
        try {
            // No lines means no chunks and no request, so the result is a success with an empty
            // list.
            for (chunk in chunks(data.texts)) {
                val (code, text) = request(JSONObject().put("from", data.from).put("to", data.to).put("texts", JSONArray(chunk)))
                result.statusCode = code
                // A failing chunk ends the call: lines from earlier chunks are dropped, and
                // statusCode is that chunk's code.
                if (text == null) {
                    result.errorMsg = "status $code"
                    return result
                }
                val texts = JSONObject(text).getJSONArray("texts")
                for (i in 0 until texts.length()) lines.add(texts.getString(i))
            }
        } catch (e: Exception) {
            // Network errors, unparsable JSON and a missing texts array all end here.
            result.statusCode = -100
            result.errorMsg = e.message
            return result
        }
        result.result = lines
        result.isTranslateSuc = true
        return result
    }

    private fun chunks(texts: List<String>): List<List<String>> {
        val chunks = ArrayList<List<String>>()
        var chunk = ArrayList<String>()
        var length = 0
        for (text in texts) {
            // With maxLength 10 and lines of 6, 4 and 1 characters, 6+4=10 stays in one chunk and
            // the 1 opens a new one; a line longer than maxLength still goes in a chunk of its
            // own.
            if (chunk.isNotEmpty() && length + text.length > maxLength) {
                chunks.add(chunk)
                chunk = ArrayList()
                length = 0
            }
            chunk.add(text)
            length += text.length
        }
        if (chunk.isNotEmpty()) chunks.add(chunk)
        return chunks
    }
}
