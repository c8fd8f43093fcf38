/*
 * Value holder for five integer frequency limits, with equality over all five fields. toString
 * labels the object DefaultValue and the last field subFre.
 */
package app.ad.interstitial.model

class FrequencyRule(
    val totalMax: Int,
    val totalCD: Int,
    val subMax: Int,
    val subCD: Int,
    val subFrequency: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FrequencyRule) return false

        if (totalMax != other.totalMax) return false
        if (totalCD != other.totalCD) return false
        if (subMax != other.subMax) return false
        if (subCD != other.subCD) return false
        if (subFrequency != other.subFrequency) return false

        return true
    }

    /**
     * Combines the same five fields that equals compares, folding each in with multiplier 31, so
     * equal rules always hash equally.
     */
    override fun hashCode(): Int {
        var result = totalMax
        result = 31 * result + totalCD
        result = 31 * result + subMax
        result = 31 * result + subCD
        result = 31 * result + subFrequency
        return result
    }

    override fun toString(): String {
        return "DefaultValue(totalMax=$totalMax, totalCD=$totalCD, subMax=$subMax, subCD=$subCD, subFre=$subFrequency)"
    }
}
