/*
 * Builds a shuffled order of playlist ids and answers previous and next queries by walking that
 * order with wraparound. shuffle must be called first. Until then both getters return -1, and they
 * also return -1 after shuffling an empty list. All three methods are synchronized on the
 * instance, so a query never sees a half-built order.
 */
package e.a.a.a.a.c.util

import app.util.AppHelper
import java.util.Random

class RandomPlayList {

    private var sourceIds: List<Long>? = null

    private var shuffledIds: MutableList<Long>? = null

    @Synchronized
    fun shuffle(dataIdList: List<Long>) {
        AppHelper.logInfo("${this.javaClass.simpleName}", "initRandomPlayIndexList")

        // This holds the source positions still unpicked. The first count - i slots are always the
        // live ones.
        val randomIndexList = ArrayList<Int>()
        sourceIds = dataIdList
        val count = dataIdList.size

        for (i in 0 until count) {
            randomIndexList.add(i)
        }

        shuffledIds = ArrayList()
        val random = Random()

        // Each pick swaps the last live slot into the chosen one. Example: for ids [10,20,30], the
        // picks 1, 1, 0 give the order [20,30,10].
        for (i in 0 until count) {
            val randomIndex = random.nextInt(count - i)
            shuffledIds!!.add(dataIdList[randomIndexList[randomIndex]])
            randomIndexList[randomIndex] = randomIndexList[count - 1 - i]
        }
    }

    /**
     * 获取上一首播放Id
     *
     * @return  上一首要播放的 Id
     */
    @Synchronized
    fun getPrePlayId(playId: Long): Long {
        AppHelper.logInfo("${this.javaClass.simpleName}", "getPrePlayId")

        if (shuffledIds == null || shuffledIds!!.size == 0 || sourceIds == null) {
            AppHelper.logWarn("${this.javaClass.simpleName}", "list is null")
            return -1
        }

        // indexOf returns the first match, so duplicate ids always resolve to their earliest
        // position.
        var index = shuffledIds!!.indexOf(playId)

        // An id that is not in the order maps to the first entry, and the first entry wraps to the
        // last.
        return if (index == -1) {
            shuffledIds!![0]
        } else if (index == 0) {
            shuffledIds!![shuffledIds!!.size - 1]
        } else {
            shuffledIds!![index - 1]
        }
    }

    /**
     * 获取下一首播放Id
     *
     * @return  下一首要播放的 Id
     */
    @Synchronized
    fun getNextPlayId(playId: Long): Long {
        AppHelper.logInfo("${this.javaClass.simpleName}", "getNextPlayId")

        if (shuffledIds == null || shuffledIds!!.size == 0 || sourceIds == null) {
            AppHelper.logWarn("${this.javaClass.simpleName}", "list is null")
            return -1
        }

        val index = shuffledIds!!.indexOf(playId)
        return if (index == -1) {
            shuffledIds!![0]
        } else if (index >= shuffledIds!!.size - 1) {
            shuffledIds!![0]
        } else {
            shuffledIds!![index + 1]
        }
    }
}
