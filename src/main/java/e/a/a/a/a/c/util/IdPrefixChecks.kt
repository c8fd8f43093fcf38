/*
 * Classifies id strings by prefix; an id with the longer variant prefix also passes the second
 * check.
 */
package e.a.a.a.a.c.util

import android.text.TextUtils

object IdPrefixChecks {

    @JvmStatic
    fun isType1Id(id: String?) : Boolean {
        // Null or empty counts as the first type.
        return if (TextUtils.isEmpty(id)) true else id!!.startsWith("1_")
    }

    @JvmStatic
    fun isType2Id(id: String?) : Boolean {
        return if(TextUtils.isEmpty(id)) false else id!!.startsWith("2_")
    }

    @JvmStatic
    fun isType2VariantId(id: String?) : Boolean {
        return if(TextUtils.isEmpty(id)) false else id!!.startsWith("2_vidmate_")
    }

}
