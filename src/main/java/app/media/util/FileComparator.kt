/*
 * Orders video records by the chosen sort field. Each field has two branches: when the flag is
 * true the operands are swapped, so larger values, later times and later titles come first; when
 * it is false the natural order applies. Titles compare with an English collator, and missing
 * titles, history or playlist data count as empty or zero.
 */
package app.media.util

import media.model.SortField
import com.dorverel.transfer.feature.mediadata.database.entity.VideoInfo
import java.text.Collator
import java.util.Locale

class FileComparator(private val sortType: SortField,private val ascending: Boolean) : Comparator<VideoInfo> {
    /**
     * Locale-aware comparison, so titles follow English alphabetical rules rather than raw
     * character codes.
     */
    private val collator: Collator

    init {
        this.collator = Collator.getInstance(Locale.ENGLISH)
    }


    override fun compare(
        o1: VideoInfo,
        o2: VideoInfo
    ): Int {
        val videoCompareField = ascending
        when (sortType) {
            // Example: with the flag true, o1 dated 100 and o2 dated 200 give compareValues(200,
            // 100) > 0, so the record dated 200 sorts first.
            SortField.CREATE_TIME -> if (videoCompareField) {
                val dateModify1 = o2.dateModify
                val dateModify2 = o1.dateModify
                return compareValues<Long>(dateModify1, dateModify2)
            } else {
                val dateModify3 = o1.dateModify
                val dateModify4 = o2.dateModify
                return compareValues<Long>(dateModify3, dateModify4)
            }

            SortField.SIZE -> if (videoCompareField) {
                val size = o2.size
                val size2 = o1.size
                return compareValues<Long>(size, size2)
            } else {
                val size3 = o1.size
                val size4 = o2.size
                return compareValues<Long>(size3, size4)
            }

            SortField.NAME -> if (videoCompareField) {
                val collator3 = this.collator
                // A null title compares as an empty string, which sorts before any non-empty title
                // in natural order.
                val str5 = o2.title ?: ""
                val str6 = o1.title ?: ""
                val compare3 = collator3.compare(str5, str6)
                return compare3

            } else {
                val collator4 = this.collator
                val str7 = o1.title ?: ""
                val str8 = o2.title ?: ""
                val compare4 = collator4.compare(str7, str8)
                return compare4
            }

            SortField.LENGTH -> if (videoCompareField) {
                val durationTime = o2.durationTime
                val durationTime2 = o1.durationTime
                return compareValues<Long>(durationTime, durationTime2)
            } else {
                val durationTime3 = o1.durationTime
                val durationTime4 = o2.durationTime
                return compareValues<Long>(durationTime3, durationTime4)
            }

            SortField.HISTORY_TIME -> if (videoCompareField) {
                // Videos with no history count as played at time 0, so they sort with the oldest
                // entries.
                val playTime = o2.historyInfo?.playTime ?: 0L
                val playTime2 = o1.historyInfo?.playTime ?: 0L
                return compareValues<Long>(playTime, playTime2)
            } else {
                val playTime3 = o1.historyInfo?.playTime ?: 0L
                val playTime4 = o2.historyInfo?.playTime ?: 0L
                return compareValues<Long>(playTime3, playTime4)
            }

            SortField.PLAYLIST_TIME -> if (videoCompareField) {
                // Records without playlist data get add date 0.
                val addDate = o2.playlistCrossRef?.addDate ?: 0L
                val addDate2 = o1.playlistCrossRef?.addDate ?: 0L
                return compareValues<Long>(addDate, addDate2)
            } else {
                val addDate3 = o1.playlistCrossRef?.addDate ?: 0L
                val addDate4 = o2.playlistCrossRef?.addDate ?: 0L
                return compareValues<Long>(addDate3, addDate4)
            }

            // The branches are written in the opposite order here, but the effect matches the
            // other fields: flag true swaps the operands.
            SortField.PLAYLIST_CUSTOMIZE -> if (!videoCompareField) {
                val playOrder2 = o1.playlistCrossRef?.playOrder ?: 0
                val playOrder3 = o2.playlistCrossRef?.playOrder ?: 0
                // Integer.compare gives the sign without subtracting, so extreme play orders
                // cannot overflow.
                return Integer.compare(playOrder2, playOrder3)
            } else {
                val playOrder4 = o2.playlistCrossRef?.playOrder ?: 0
                val playOrder5 = o1.playlistCrossRef?.playOrder ?: 0
                return Integer.compare(playOrder4, playOrder5)
            }
        }
    }

}
