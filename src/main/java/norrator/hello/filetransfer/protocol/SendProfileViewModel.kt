/*
 * Keeps the state of file transfers with connected sessions in two observable holders: a map from
 * session id to a SendProfile summary, and a list of view groups that holds transfer tasks and
 * notice items. Public methods add, cancel, resend or finish transfer objects by editing that list
 * in place under the instance lock. After each edit they repost it and call calculateSendProfile,
 * which rebuilds each session's counts, sizes and percent from the list. reset clears both holders
 * and starts a one-second timer that runs updateProfile, which derives speed, remaining time and
 * timeout from how currentSize changes between ticks.
 */
package norrator.hello.filetransfer.protocol

import androidx.lifecycle.ViewModel
import app.transfer.NoticeViewItem
import app.transfer.ViewItemGroup
import app.transfer.profile.UserProfile
import app.transfer.profile.UserProfileViewItem
import app.util.AppHelper
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.protocol.TransferObject
import com.elvino.transfer.protocol.TransferTaskItem
import transfer.core.send.profile.SendProfile
import java.util.Timer
import java.util.TimerTask

class SendProfileViewModel : ViewModel() {

    /**
     * Inactivity limit in milliseconds, compared in updateProfile with the time since a session's
     * last progress; 7200000 ms is two hours.
     */
    val TIMEOUT = 7200000L

    /**
     * Keyed by session id; an entry is created only by addUserProfile, and calculateSendProfile
     * fills in only sessions that already have one.
     */
    val sendProfileLiveData = SafeMutableLiveData<MutableMap<String, SendProfile>>()

    val transferTaskLiveData = SafeMutableLiveData<MutableList<ViewItemGroup>>()

    /**
     * Both holders start non-empty, so the many value!! reads below hold until something sets them
     * to null; LinkedHashMap keeps sessions in the order they were added.
     */
    init {
        transferTaskLiveData.value = ArrayList()
        sendProfileLiveData.value = LinkedHashMap()
    }

    /**
     * Set only by reset; cancelTimer and clearData cancel it but leave the reference in place.
     */
    private var timer: Timer? = null

    /**
     * Each session's totals are summed from every TransferTaskItem whose fromSid or toSid equals
     * its id. The same loop sets each task's state to 1 when no object in it is still pending.
     * State 2 counts as finished; states 3 and 4 add only the bytes already moved; any other state
     * counts as pending.
     */
    @Synchronized
    private fun calculateSendProfile(postUpdate: Boolean = true) {
        // Loops over the keys of a copied map, but each profile is read from the live map, so the
        // one the UI observes is the one updated.
        val profileMap = HashMap(sendProfileLiveData.value!!)
        for (key in profileMap.keys) {
            val sendProfile = sendProfileLiveData.value!![key]!!
            var count = 0
            var finishedCount = 0
            var totalSize = 0L
            var currentSize = 0L

            var finishTotalSize = 0L
            var finishCurrentSize = 0L

            transferTaskLiveData.value!!.forEach { task ->
                if (task is TransferTaskItem &&
                    (task.fromSid == key || task.toSid == key)
                ) {
                    // Cleared by any object that falls into the pending branch, so a task made up
                    // only of finished, cancelled or failed objects ends with state 1.
                    var taskItemListDone = true
                    val list = ArrayList<TransferObject>()
                    task.itemList.forEach {
                        list.addAll(it)
                    }
                    list.forEach {
                        when (it.state) {
                            2 -> {
                                finishedCount++
                                totalSize += it.fileSize
                                currentSize += it.fileSize
                                count++
                                // 只算完成发送过来的
                                if (task.timestamp > finishTime) {
                                    finishTotalSize += it.fileSize
                                    finishCurrentSize += it.currentSize
                                }
                            }
                            3, 4 -> {
                                // 取消或者错误的也要加到 size 中去
                                totalSize += it.currentSize
                                currentSize += it.currentSize
                            }
                            else -> {
                                totalSize += it.fileSize
                                currentSize += it.currentSize
                                finishTotalSize += it.fileSize
                                finishCurrentSize += it.currentSize
                                count++
                                taskItemListDone = false
                            }
                        }
                    }
                    task.state = if (taskItemListDone) 1 else 0
                }
            }
            val listItems = transferTaskLiveData.value!!
                .filterIsInstance<TransferTaskItem>()
            // Once every task is done, finishTime moves to the newest task timestamp; with no
            // tasks, all is true and maxOrNull gives null, so finishTime becomes 0. The value
            // changes inside the per-session loop, so sessions later in the loop see the new
            // finishTime.
            if (listItems.all { it.state == 1}) {
                this.finishTime = listItems.map { it.timestamp }.maxOrNull() ?: 0L
            }
            // Integer percent of the current batch, for example 512 of 2048 bytes gives 25; 0 when
            // nothing counts toward it, which also avoids dividing by zero.
            val percent = if (finishTotalSize == 0L) 0 else {
                ((100 * finishCurrentSize) / finishTotalSize).toInt()
            }
            sendProfile.count = count
            sendProfile.finishedCount = finishedCount
            sendProfile.totalSize = totalSize
            sendProfile.currentSize = currentSize
            sendProfile.percent = percent
            // With postUpdate, the map is reposted once for each session.
            if (postUpdate) {
                sendProfileLiveData.postValue(sendProfileLiveData.value)
            }
        }
    }

    /**
     * Every matching entry is updated, not just the first; an object is matched on fromSid, toSid,
     * timestamp and fromPath, and only currentSize, state and toPath are copied.
     */
    private fun updateTransferObject(
        transferObjectList: MutableList<TransferObject>,
        transferObject: TransferObject
    ) {
        for (i in 0 until transferObjectList.size) {
            if (transferObjectList[i].fromSid == transferObject.fromSid &&
                transferObjectList[i].toSid == transferObject.toSid &&
                transferObjectList[i].timestamp == transferObject.timestamp &&
                transferObjectList[i].fromPath == transferObject.fromPath
            ) {
                transferObjectList[i].currentSize = transferObject.currentSize
                transferObjectList[i].state = transferObject.state
                transferObjectList[i].toPath = transferObject.toPath
            }
        }
    }

    private fun updateTransferTaskItem(viewItem: ViewItemGroup, transferObject: TransferObject) {
        if (viewItem is TransferTaskItem) {
            viewItem.itemList.forEach {
                updateTransferObject(it, transferObject)
            }
        }
    }

    /**
     * Has an effect only while userProfile.isConnected is false. It then sets the flag and appends
     * one group holding a single NoticeViewItem, with message as its tag, so a later call for the
     * same profile adds nothing.
     */
    fun addExitNoticeMessage(
        userProfile: UserProfile,
        message: String
    ) {
        synchronized(this) {
            if (!userProfile.isConnected) {
                userProfile.isConnected = true
                val userProfileViewItem = UserProfileViewItem(userProfile)
                userProfileViewItem.timestamp = System.currentTimeMillis()
                userProfileViewItem.profileTag = message
                userProfileViewItem.viewItemList.clear()
                userProfileViewItem.viewItemList.add(
                    NoticeViewItem(
                        userProfile,
                        userProfileViewItem.profileTag
                    )
                )
                transferTaskLiveData.value!!.add(userProfileViewItem)
                transferTaskLiveData.postValue(transferTaskLiveData.value)
            }
        }
    }

    /**
     * Task timestamps act as identity: if any group in the list, notice groups included, has the
     * same timestamp, the call returns at once, without recalculating or posting.
     */
    fun addTransferTaskItem(transferTaskItem: TransferTaskItem) {
        synchronized(this) {
            val sameList = transferTaskLiveData.value!!.filter {
                it.timestamp == transferTaskItem.timestamp
            }
            if (sameList.isNotEmpty()) {
                return
            } else {
                transferTaskLiveData.value!!.add(transferTaskItem)
                transferTaskLiveData.postValue(transferTaskLiveData.value)
            }
            calculateSendProfile()
            sendProfileLiveData.postValue(sendProfileLiveData.value)
        }
    }

    /**
     * An existing SendProfile for the session is kept with its counters; the map is reposted
     * either way.
     */
    @Synchronized
    fun addUserProfile(userProfile: UserProfile) {
        if (sendProfileLiveData.value!![userProfile.sessionId] == null) {
            sendProfileLiveData.value!![userProfile.sessionId] = SendProfile()
        }
        sendProfileLiveData.postValue(sendProfileLiveData.value)
    }

    /**
     * Every unfinished object of the session's tasks becomes state 3, including failed ones in
     * state 4, unlike markTaskCancel.
     */
    fun cancelTaskBySid(userProfile: UserProfile) {
        synchronized(this) {
            transferTaskLiveData.value!!.filterIsInstance<TransferTaskItem>().filter {
                it.fromSid == userProfile.sessionId || it.toSid == userProfile.sessionId
            }.forEach {
                val objectList = ArrayList<TransferObject>()
                it.itemList.forEach {
                    objectList.addAll(it)
                }
                // Objects are gathered into a flat copy of the lists, but the copy holds the same
                // objects, so setting state here changes the tasks themselves.
                objectList.filter { it.state != 2 }.forEach { it.state = 3 }
            }
            transferTaskLiveData.postValue(transferTaskLiveData.value)
            calculateSendProfile()
        }
    }

    fun cancelTaskByTimestamp(timestamp: Long) {
        synchronized(this) {
            transferTaskLiveData.value!!.forEach {
                if (it is TransferTaskItem && it.timestamp == timestamp) {
                    it.itemList.forEach {
                        it.forEach {
                            if (it.state != 2) {
                                it.state = 3
                            }
                        }
                    }
                }
            }
            transferTaskLiveData.postValue(transferTaskLiveData.value)
            calculateSendProfile()
        }
    }

    /**
     * For each given object, marks the matching unfinished entries as cancelled, matching on the
     * task timestamp and then on fromSid, toSid and fromPath.
     */
    fun cancelTaskByTransferObjects(transferObjectList: List<TransferObject>) {
        synchronized(this) {
            transferObjectList.forEach { transferObject ->
                transferTaskLiveData.value!!.filterIsInstance<TransferTaskItem>().filter {
                    it.timestamp == transferObject.timestamp
                }.forEach { task ->
                    task.itemList.forEach {
                        it.filter {
                            it.fromSid == transferObject.fromSid &&
                                    it.toSid == transferObject.toSid &&
                                    it.fromPath == transferObject.fromPath
                        }.filter {
                            it.state != 2
                        }.forEach {
                            it.state = 3
                        }
                    }
                }
            }

            transferTaskLiveData.postValue(transferTaskLiveData.value)
            calculateSendProfile()
        }
    }

    fun cancelTimer() {
        timer?.cancel()
    }

    /**
     * Replaces both holders with new empty containers rather than clearing them, and does not call
     * calculateSendProfile.
     */
    fun clearData() {
        synchronized(this) {
            sendProfileLiveData.value = LinkedHashMap()
            transferTaskLiveData.value = ArrayList()
            timer?.cancel()
        }
    }

    /**
     * Only TransferTaskItems are removed; notice groups added by addExitNoticeMessage stay. The
     * session's SendProfile also stays, and is recalculated to zero totals.
     */
    fun clearUserTask(sid: String) {
        synchronized(this) {
            transferTaskLiveData.value!!.removeAll {
                it is TransferTaskItem && (it.fromSid == sid || it.toSid == sid)
            }

            transferTaskLiveData.postValue(transferTaskLiveData.value)
            calculateSendProfile()
        }
    }

    @Synchronized
    fun freshUI() {
        transferTaskLiveData.postValue(transferTaskLiveData.value)
    }

    /**
     * Returns the first task with that timestamp; addTransferTaskItem refuses duplicate
     * timestamps, so there is at most one task group per timestamp.
     */
    fun getTaskByTimestamp(timestamp: Long): TransferTaskItem? {
        synchronized(this) {
            transferTaskLiveData.value!!.forEach {
                if (it is TransferTaskItem && it.timestamp == timestamp) {
                    return it
                }
            }
            return null
        }
    }

    /**
     * Returns the first object in list order that matches all four keys, or null.
     */
    fun getTransferObject(fromUser: String, toUser: String, fromPath: String, timestamp: Long): TransferObject? {
        synchronized(this) {
            transferTaskLiveData.value!!.forEach {
                if (it is TransferTaskItem) {
                    it.itemList.forEach {
                        val fileList = it.filter {
                            it.fromSid == fromUser && it.toSid == toUser &&
                                    it.fromPath == fromPath && it.timestamp == timestamp
                        }
                        if (fileList.isNotEmpty()) {
                            return fileList[0]
                        }
                    }
                }
            }
            return null
        }
    }

    /**
     * Only sets state 4; it takes no lock and does not recalculate or post, so totals show the
     * change at the next recalculation.
     */
    fun markReceiveTaskError(
        transferObject: TransferObject
    ) {
        transferObject.state = 4
    }

    /**
     * Cancels every unfinished object of the session's tasks but keeps state 4, so failed objects
     * stay failed.
     */
    @Synchronized
    fun markTaskCancel(userProfile: UserProfile) {
        val value = transferTaskLiveData.value
        if (value != null) {
            value.filterIsInstance<TransferTaskItem>().flatMap { it.itemList }.flatten().filter {
                it.toSid == userProfile.sessionId || it.fromSid == userProfile.sessionId
            }.filter {
                it.state != 2 && it.state != 4
            }.forEach {
                it.state = 3
            }
        }
        calculateSendProfile(true)
    }

    /**
     * Putting matching objects back to state 0 puts them in the pending branch of
     * calculateSendProfile, which clears their task's done state and counts them toward percent
     * again.
     */
    fun resendTransferObject(transferObject: TransferObject): TransferTaskItem? {
        synchronized(this) {
            transferTaskLiveData.value!!.filterIsInstance<TransferTaskItem>()
                .filter { it.timestamp == transferObject.timestamp }
                .forEach {
                    val list1 = ArrayList<TransferObject>()
                    it.itemList.forEach {
                        list1.addAll(it)
                    }
                    for (transferObjectItem in list1.filter {
                        it.fromSid == transferObject.fromSid && it.toSid == transferObject.toSid && it.fromPath == transferObject.fromPath
                    }) {
                        transferObjectItem.state = 0
                    }
                }
            transferTaskLiveData.postValue(transferTaskLiveData.value)
            calculateSendProfile()
            // first throws NoSuchElementException when no task has the object's timestamp.
            return transferTaskLiveData.value!!.filterIsInstance<TransferTaskItem>()
                .filter {
                    it.timestamp == transferObject.timestamp
                }.first()
        }
    }

    /**
     * clearData cancels any earlier timer before the new one is made; the first tick comes after
     * 100 ms and then one each second.
     */
    fun reset() {
        synchronized(this) {
            clearData()
            timer = Timer()
            timer!!.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    updateProfile()
                }
            }, 100, 1000)
        }
    }

    /**
     * Copies progress, state and destination path from the given object into each stored entry
     * with the same keys, then recalculates.
     */
    fun transferFinish(transferObject: TransferObject) {
        synchronized(this) {
            this.transferTaskLiveData.value!!.forEach {
                updateTransferTaskItem(it, transferObject)
            }
            transferTaskLiveData.postValue(transferTaskLiveData.value)
            calculateSendProfile()
        }
    }

    /**
     * Runs on the timer thread about once a second and walks every session, mostly using the last*
     * fields as memory between ticks.
     */
    fun updateProfile() {
        synchronized(this) {
                sendProfileLiveData.value?.keys?.forEach { key ->
                    val sendProfile = sendProfileLiveData.value!![key]!!
                    // 刚刚传输开始更改 timeout 的起始时间
                    if (sendProfile.lastActiveTime == 0L && sendProfile.lastCurrentSize != 0L) {
                        // Activity timing starts once a session has a nonzero size on record from
                        // an earlier tick.
                        sendProfile.lastActiveTime = System.currentTimeMillis()
                    }
                    // 超过 toatal map中的超时时间
                    if (sendProfile.lastActiveTime != 0L && System.currentTimeMillis() - sendProfile.lastActiveTime > TIMEOUT) {
                        // 无论是否完成都已经通知了
                        if (!sendProfile.timeout) {
                            // The timeout flag is set once and never cleared here, so the map is
                            // posted only on the first tick past the limit.
                            sendProfile.timeout = true
                            sendProfileLiveData.postValue(sendProfileLiveData.value)
                            AppHelper.logVerbose("SendProfileViewModel", "isTimeoutLiveData.postValue(true)")
                        }
                    }
                    // While lastCurrentSize is zero the tick just records currentSize, so speed is
                    // only worked out from the second tick onward.
                    if (sendProfile.lastCurrentSize == 0L) {
                        sendProfile.lastCurrentSize = sendProfile.currentSize
                    } else {
                        // 与上次同比看是否更新了
                        if (sendProfile.currentSize - sendProfile.lastCurrentSize != 0L) {
                            sendProfile.updateCount += 1
                            sendProfile.lastActiveTime = System.currentTimeMillis()
                            // 更新最后大小
                            sendProfile.lastCurrentSize = sendProfile.currentSize
                            // Speed is bytes per tick that showed progress, not per second of wall
                            // time. Example: currentSize 3000 after 3 such ticks gives 1000;
                            // totalSize 10500 then gives remainingTime 7500 / 1000 = 7, plus 1
                            // because the transfer is not done, so 8.
                            sendProfile.speed = (sendProfile.currentSize / sendProfile.updateCount)
                            if (sendProfile.speed != 0L) {
                                sendProfile.remainingTime = 
                                        (sendProfile.totalSize - sendProfile.currentSize) / sendProfile.speed
                                if (sendProfile.totalSize != sendProfile.currentSize) {
                                    sendProfile.remainingTime ++
                                }
                            }
                            calculateSendProfile(true)

                            transferTaskLiveData.postValue(transferTaskLiveData.value)
                            // This return leaves updateProfile itself, not just this session,
                            // because forEach is inline; later sessions and this session's
                            // lastFinishedCount wait for the next tick.
                            return
                        }
                    }
                    // Recalculates when the number of finished files changed since the last tick,
                    // even if the byte count stayed the same.
                    if (sendProfile.finishedCount != sendProfile.lastFinishedCount) {
                        calculateSendProfile(true)
                        transferTaskLiveData.postValue(transferTaskLiveData.value)
                    }
                    sendProfile.lastFinishedCount = sendProfile.finishedCount
                }
        }
    }

    /**
     * Timestamp of the newest task at the last moment when all tasks were done; it marks where the
     * current batch starts for the percent in calculateSendProfile.
     */
    var finishTime = 0L
    /**
     * Call counter that limits how often updateTransferObjectProgress reposts the task list.
     */
    var refreshRate = 0

    /**
     * Recalculates totals on every call, but with refreshProgress false the new values are not
     * posted until a later post.
     */
    @Synchronized
    fun updateTransferObjectProgress(
        transferObject: TransferObject,
        totalSize: Int,
        readSize: Long, refreshProgress: Boolean
    ) {
        //  读取读文件时刷新进度条
        if (refreshProgress) {
            // True when the counter was 0, 10, 20 and so on before the increment, so the list is
            // reposted on every tenth progress call.
            if (refreshRate++ % 10 < 1) {
                transferTaskLiveData.postValue(transferTaskLiveData.value)
            }
            calculateSendProfile(true)
        } else {
            calculateSendProfile(false)
        }
    }

}
