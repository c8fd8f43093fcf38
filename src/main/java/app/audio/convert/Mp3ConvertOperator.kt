/*
 * Extracts the audio of a video into a result file through one of two cores, chosen on each run by
 * NetworkChecker. A true result drives FFmpeg through the shared DetachContext state. A false
 * result builds a DetachSession that either copies a stored audio segment byte for byte or hands
 * the source to MediaExtractor. run stores the AudioDetachTask that release later reads, so
 * release can reach only work that run has started. Each core ends by filling and sending an
 * audio_detach analytics event from its result and from the state the run left behind.
 */
package app.audio.convert

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import app.analytics.AnalyticsEvent
import app.audio.detach.AudioDetachTask
import app.audio.detach.ConvertCallback
import app.audio.detach.DetachContext
import app.audio.detach.DetachResult
import app.audio.detach.DetachSession
import app.audio.result.ConvertResult
import app.file.FileValidator
import app.media.probe.ProbeFactory
import app.media.segment.RangeDataSource
import app.media.util.LazyUtils
import app.media.kit.library.player.util.LogUtils
import app.media.kit.library.player.util.NetworkChecker
import app.player.media.util.MediaUtilsKt.buildDecryptUrl
import app.player.media.util.MediaUtilsKt.decryptToFile
import app.player.media.util.MediaUtilsKt.executeFfmpegTask
import app.player.media.util.MediaUtilsKt.isFfmpegRunning
import app.player.media.util.MediaUtilsKt.isNullOrEmpty
import app.player.media.util.MediaUtilsKt.isValidMediaPath
import app.player.media.util.MediaUtilsKt.loadMediaInfo
import app.player.media.util.MediaUtilsKt.reportAudioDetach
import app.player.media.util.MediaUtilsKt.stopFfmpeg
import app.settings.SettingsManager
import app.util.AppHelper
import app.gen.support.text.StringBuilderHelper
import com.dorverel.transfer.feature.player.ui.VideoPlayerApplication
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile

/**
 * Detaches the audio of a video file, through FFmpeg or MediaExtractor depending on the core type,
 * and releases the running work if "release" has been called.
 */
class Mp3ConvertOperator(videoPath: String) : ConvertOperator(videoPath), ConvertCallback {

    /**
     * Set by run before either core starts and read by release. Until run is called it stays null,
     * and release then skips the stop step, only deleting the output file and dropping the
     * progress callback.
     */
    @JvmField
    var mConvertTask: AudioDetachTask? = null

    /**
     * A session is attached to the task only by the MediaExtractor core in run. When one exists,
     * isReleased is set and the muxer and extractor are released, each in its own try so a failure
     * in one does not keep the other open. When none exists, the shared DetachContext flag is
     * raised and FFmpeg is stopped.
     */
    override fun release() {
        AppHelper.logDebug("Mp3ConvertOperator", "release")

        mConvertTask?.apply {
            val detachSession = session
            if (detachSession != null) {
                detachSession.isReleased = true
                detachSession.muxer?.apply {
                    try {
                        release()
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                    }
                    // Cleared even when release threw, so a second call does not release the same
                    // muxer again.
                    detachSession.muxer = null
                }
                detachSession.extractor?.apply {
                    try {
                        release()
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                    }
                    detachSession.extractor = null
                }
            } else {
                // The FFmpeg core reads this flag after its command returns and reports is_release
                // as 1 in its analytics event.
                DetachContext.isRelease = true
                stopFfmpeg()
            }
        }

        // Delete output path
        val file = File(outputPath)
        // Partial output is removed whichever core was running, but only when FileValidator
        // accepts the file.
        if (FileValidator.isValidFile(file)) {
            file.delete()
        }
        // Cleared after the stop steps, so the operator no longer refers to its listener once
        // released.
        mProgressCallback = null
    }

    /**
     * The FFmpeg core may first write a file with another extension and then rename it to the
     * result path, as run shows.
     */
    override fun getOutputSuffix(): String {
        return ".mp3"
    }

    override fun isCopyOnly(): Boolean {
        return false
    }

    /**
     * Runs one detach synchronously and returns its result after sending analytics for it. The
     * task is stored in mConvertTask first so release can reach it while a core is working.
     */
    override fun run(): ConvertResult {
        AppHelper.logDebug("Mp3ConvertOperator", "run")
        mConvertTask = AudioDetachTask(videoPath, outputPath, this)
        val convertTask = mConvertTask!!
        // May be null. The FFmpeg core passes it on as is, while the MediaExtractor core
        // dereferences it with !! when building its event.
        val appContext: Context? = VideoPlayerApplication.context
        LogUtils.logDebug(
            "AudioDetach",
            StringBuilderHelper.startBuilder("mVideoPath=")
                .append(convertTask.videoPath)
                .append("\n")
                .append("mResultPath=").append(convertTask.resultPath)
                .toString()
        )
        val result: ConvertResult
        // A true result selects the FFmpeg core and a false one selects the MediaExtractor core.
        if (NetworkChecker.isNetworkAvailable()) {
            // The ffmpeg core
            val videoPath = convertTask.videoPath
            val resultPath = convertTask.resultPath
            // Every FFmpeg run shares DetachContext, so a busy FFmpeg yields status -7. This
            // leaves DetachContext and the output untouched, and no analytics event is sent.
            if (isFfmpegRunning()) {
                LogUtils.logWarn(
                    "FFmpegConvertMp3", "FFmpeg is running, try again later please..."
                )
                result = DetachResult(
                    -7, "FFmpeg is running, try again later please...", 0L
                )
            } else {
                // The fields are reset before each FFmpeg run. Otherwise the analytics below could
                // report the probe, suffix or segment info of an earlier file, or a release flag
                // left over from a cancelled run.
                DetachContext.isRelease = false
                DetachContext.probeResult = null
                DetachContext.suffix = ""
                DetachContext.segmentInfo = null
                DetachContext.ffmpegLog = ""
                // The last argument is 2 here and 1 in the MediaExtractor core, matching the
                // core_type each one reports.
                reportAudioDetach(videoPath, resultPath, appContext, 2)
                // The labelled block lets the exception handler return a result early with
                // return@detach, while the analytics after the block still run.
                result = run detach@{
                    // Empty paths and a missing source both give status -1 with no probe, so the
                    // probe fields in the event stay empty.
                    if (isNullOrEmpty(videoPath)
                        || isNullOrEmpty(resultPath)
                    ) {
                        DetachResult(
                            -1,
                            StringBuilderHelper.startBuilder("File path empty! videoPath=")
                                .append(videoPath).append(",resultPath=").append(resultPath)
                                .toString(),
                            0L
                        )
                    } else {
                        val sourceFile = File(videoPath)
                        if (!sourceFile.exists()) {
                            DetachResult(
                                -1,
                                StringBuilder()
                                    .append("File not exist, inputPath=")
                                    .append(videoPath)
                                    .toString(),
                                0L
                            )
                        } else {
                            // Timing starts after prepareOutput, so usedTime excludes it.
                            LazyUtils.prepareOutput(resultPath)
                            val start = SystemClock.elapsedRealtime()
                            // Segment info is read only for paths that isValidMediaPath accepts.
                            // It is stored in DetachContext so the event can report is_encrypt and
                            // the encrypt_* fields.
                            val segmentInfo = if (!isValidMediaPath(
                                    videoPath,
                                    appContext
                                )
                            ) {
                                null
                            } else {
                                loadMediaInfo(videoPath, appContext)
                            }
                            DetachContext.segmentInfo = segmentInfo

                            // When a separate audio segment exists (audioLength above 0),
                            // decryptToFile writes it straight to resultPath with no FFmpeg call.
                            // A false return becomes code -5 and a true return code 0, passed to
                            // buildResult with the elapsed time.
                            if (segmentInfo != null && segmentInfo.audioLength > 0) {
                                val code = if (!decryptToFile(
                                        segmentInfo,
                                        videoPath,
                                        resultPath
                                    )
                                ) -5 else 0
                                DetachContext.buildResult(code, SystemClock.elapsedRealtime() - start)
                            } else {
                                // FFmpeg picks its output container from the file extension, so
                                // the result path's extension is replaced by one that fits the
                                // probed codec. Example: resultPath /out/a.mp3 with codec aac
                                // gives /out/a.m4a, and with codec opus it gives /out/a.ogg.
                                var outputPath = resultPath
                                if (resultPath.contains(".")) {
                                    outputPath = resultPath.substring(0, resultPath.lastIndexOf("."))
                                }
                                DetachContext.probeResult =
                                    ProbeFactory.instance.probe(videoPath, DetachContext.segmentInfo)
                                // Unlisted codec names, and a null probe result, fall back to
                                // .mp3.
                                DetachContext.suffix = when (DetachContext.probeResult?.codecName) {
                                    "aac" -> ".m4a"
                                    "opus", "vorbis" -> ".ogg"
                                    "pcm_s16le", "pcm_s24le", "pcm_s32le" -> ".wav"
                                    "wmav2", "wmav3", "mp2", "adpcm_ima_wav" -> ".wma"
                                    else -> ".mp3"
                                }
                                outputPath = StringBuilderHelper.startBuilder(outputPath)
                                    .append(DetachContext.suffix)
                                    .toString()
                                // For .mp3 the audio is re-encoded with libshine. For .ogg, .wav
                                // and .wma the stream is copied unchanged with -acodec copy. In
                                // every case -vn drops the video.
                                val mp3 = arrayOf(
                                    "ffmpeg", "-i", videoPath, "-acodec",
                                    if (".mp3".equals(DetachContext.suffix, ignoreCase = true)) "libshine"
                                    else "copy",
                                    "-vn", outputPath
                                )
                                // AAC gets its own command: -movflags +faststart places the MP4
                                // index at the front of the .m4a file.
                                val m4a = arrayOf(
                                    "ffmpeg", "-i", videoPath, "-acodec", "copy", "-vn",
                                    "-movflags", "+faststart", outputPath
                                )
                                val command =
                                    if (".m4a".equals(DetachContext.suffix, ignoreCase = true)) m4a else mp3
                                // The task and the source size go to executeFfmpegTask, whose
                                // return value becomes the code passed to buildResult. Any
                                // exception ends the block with status -4 and the stack trace as
                                // message, which also skips the rename.
                                val newCode: Int = try {
                                    executeFfmpegTask(
                                        convertTask,
                                        command,
                                        sourceFile.length()
                                    )
                                } catch (e: Exception) {
                                    return@detach DetachResult(
                                        -4,
                                        LogUtils.stackTraceToString(e),
                                        0L
                                    )
                                }
                                // Move the output path to the result path.
                                if (outputPath != resultPath) {
                                    // Runs whenever the extension changed. With the aac example,
                                    // /out/a.m4a is renamed to /out/a.mp3. A failed rename is only
                                    // logged and leaves newCode unchanged.
                                    val resultFile = File(resultPath)
                                    val outputFile = File(outputPath)
                                    if (!outputFile.renameTo(resultFile)) {
                                        LogUtils.logWarn("FFmpegConvertMp3", "rename fail! outputPath=" + outputPath + "--srcPath=" + resultPath)
                                    }
                                }
                                // The elapsed time covers the probe, the FFmpeg run and the
                                // rename.
                                DetachContext.buildResult(newCode, SystemClock.elapsedRealtime() - start)
                            }
                        }
                    }
                }
                // Analytics
                val info = DetachContext.probeResult
                // All values are read from DetachContext after the block, so they reflect this
                // run's reset values plus whatever the segment load, the probe and any release
                // set.
                val context = appContext?.applicationContext
                val isRelease = DetachContext.isRelease
                val audioSuffix = DetachContext.suffix
                val segmentInfo = DetachContext.segmentInfo
                // The cast requires the audio_detach config to be an AnalyticsEvent; any other
                // type throws ClassCastException.
                val event = AppHelper.getServiceConfig("audio_detach") as AnalyticsEvent
                event.put("type", "result")
                event.put("status", result.status.toString())
                event.put("msg", result.message)
                event.put("used_time", result.usedTime.toString())
                event.put("source_path", videoPath)
                event.put("result_path", resultPath)
                event.put(
                    "available_memory_size",
                    LazyUtils.availableMemory().toString()
                )
                event.put(
                    "extend_memory_path",
                    LazyUtils.extendMemoryPath(context)
                )
                event.put(
                    "is_release",
                    if (isRelease) "1" else "0"
                )
                // The probe fields are empty strings when no probe ran, as on the decryptToFile
                // path and on early failures.
                event.put(
                    "duration",
                    if (info != null) StringBuilder().append(info.duration)
                        .toString() else ""
                )
                event.put(
                    "mime_type",
                    if (info != null) StringBuilder().append(info.mimeType)
                        .toString() else ""
                )
                event.put(
                    "audio_decode_name",
                    if (info != null) StringBuilder().append(info.codecName)
                        .toString() else ""
                )
                event.put(
                    "ffmpeg_file_size",
                    if (info != null) StringBuilder().append(info.ffmpegFileSize)
                        .toString() else ""
                )
                event.put("suffix", LazyUtils.fileSuffix(videoPath))
                event.put("core_type", 2.toString())
                event.put("audio_suffix", audioSuffix)
                // is_encrypt is 1 whenever segment info was loaded, even when audioLength was 0
                // and FFmpeg handled the file.
                event.put("is_encrypt", if (segmentInfo != null) "1" else "0")
                event.put(
                    "encrypt_video_len",
                    if (segmentInfo != null) segmentInfo.videoLength.toString() else "0"
                )
                event.put(
                    "encrypt_encrypt_len",
                    if (segmentInfo != null) segmentInfo.encryptLength.toString() else "0"
                )
                event.put(
                    "encrypt_audio_len",
                    if (segmentInfo != null) segmentInfo.audioLength.toString() else "0"
                )
                event.put(
                    "encrypt_thumb_len",
                    if (segmentInfo != null) segmentInfo.thumbLength.toString() else "0"
                )
                event.put(
                    "encrypt_app_version",
                    if (segmentInfo != null) segmentInfo.appVersion.toString() else ""
                )
                event.put(
                    "encrypt_app_channel",
                    if (segmentInfo != null) segmentInfo.appChannel.toString() else ""
                )
                event.put(
                    "encrypt_app_name",
                    if (segmentInfo != null) segmentInfo.appName.toString() else ""
                )
                event.put(
                    "encrypt_video_source",
                    if (segmentInfo != null) segmentInfo.videoSource.toString() else ""
                )
                event.put(
                    "encrypt_video_id",
                    if (segmentInfo != null) segmentInfo.videoId.toString() else ""
                )
                event.put(
                    "encrypt_time",
                    if (segmentInfo != null) segmentInfo.encryptTime.toString() else ""
                )
                event.put(
                    "encrypt_verify_succ",
                    if (segmentInfo != null) segmentInfo.verifySuccess.toString() else ""
                )
                event.put(
                    "encrypt_ver_fit",
                    if (segmentInfo != null) segmentInfo.versionFit.toString() else ""
                )
                event.put(
                    "encrypt_version",
                    if (segmentInfo != null) segmentInfo.version.toString() else ""
                )
                event.send()
            }
        } else {
            // The MediaExtractor core
            val session = DetachSession(convertTask.videoPath, convertTask.resultPath, convertTask.callback)
            convertTask.session = session
            reportAudioDetach(session.videoPath, session.resultPath, appContext, 1)
            // Inside with(session), bare names such as videoPath, resultPath, startTime and
            // extractor refer to the session, and return@with ends the block early with a result.
            result = with(session) {
                if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(resultPath)) {
                    DetachResult(
                        -1, StringBuilderHelper.startBuilder("File path empty! videoPath=")
                            .append(videoPath).append(",resultPath=").append(resultPath).toString(),
                        0L
                    )
                } else {
                    val sourceFile = File(videoPath)
                    // Missing sources and sources under 1024 bytes both give -1. The message
                    // includes the length, which File.length() reports as 0 for a missing file.
                    if (!sourceFile.exists() || sourceFile.length() < 1024L) {
                        DetachResult(
                            -1, StringBuilderHelper.startBuilder("Source file not exists! videoPath=")
                                .append(videoPath).append(",resultPath=").append(resultPath).append(",file_length=")
                                .append(sourceFile.length()).toString(),
                            0L
                        )
                    } else {
                        // Any earlier result file is replaced by a new empty one, so a failure
                        // after this point leaves an empty file rather than stale output.
                        val resultFile = File(resultPath)
                        if (resultFile.exists()) {
                            resultFile.delete()
                        }
                        val created = try {
                            resultFile.createNewFile()
                        } catch (e: IOException) {
                            return@with DetachResult(
                                -1,
                                StringBuilderHelper.startBuilder("Create New File exception! resultPath=")
                                    .append(resultPath).append(",exception=").append(LogUtils.stackTraceToString(e))
                                    .toString(),
                                0L
                            )
                        }
                        // createNewFile returning false is reported separately from the exception
                        // case, but with the same status -1.
                        if (!created) {
                            DetachResult(
                                -1,
                                StringBuilderHelper.startBuilder("Create New File fail! resultPath=")
                                    .append(resultPath).toString(),
                                0L
                            )
                        } else {
                            LogUtils.logInfo(DetachSession.logTag, "Audio detach start...")
                            // Stored on the session and used for the success usedTime.
                            startTime = System.currentTimeMillis()
                            // Loaded without a context, unlike in the FFmpeg core. The result
                            // picks one of three ways: a raw copy, a MediaExtractor reading
                            // through the segment info, or a MediaExtractor on the plain path.
                            val segmentInfo = loadMediaInfo(videoPath, null)
                            // Example: videoLength 1000000 and encryptLength 512 put the audio at
                            // offset 1000512. With audioLength 25000 the file must hold at least
                            // 1025512 bytes, and the loop reads 10240, 10240 and 4520 bytes.
                            if (segmentInfo != null && segmentInfo.audioLength > 1024) {
                                // The audio is stored right after the video and encrypted parts.
                                val videoOffset = segmentInfo.videoLength + segmentInfo.encryptLength.toLong()
                                var accessFile: RandomAccessFile? = null
                                var outputStream: FileOutputStream? = null
                                try {
                                    accessFile = RandomAccessFile(videoPath, "r")
                                    // A file shorter than offset plus audio length gives -1 with
                                    // its actual length in the message.
                                    if (accessFile.length() < segmentInfo.audioLength + videoOffset) {
                                        DetachResult(
                                            -1,
                                            "File is incomplete! file_length=" + accessFile.length(),
                                            0L
                                        )
                                    } else {
                                        accessFile.seek(videoOffset)
                                        outputStream = FileOutputStream(resultFile)
                                        val buffer = ByteArray(10240)
                                        var readLength = 0
                                        // Each read asks for the smaller of the buffer size and
                                        // the remaining bytes. A negative read means end of file
                                        // and ends the loop.
                                        while (readLength < segmentInfo.audioLength) {
                                            var length = segmentInfo.audioLength - readLength
                                            if (length >= buffer.size) {
                                                length = buffer.size
                                            }
                                            val currentReadLength = accessFile.read(buffer, 0, length)
                                            if (currentReadLength < 0) break
                                            outputStream.write(buffer, 0, currentReadLength)
                                            readLength += currentReadLength
                                        }
                                        outputStream.flush()
                                        LazyUtils.closeQuietly(accessFile)
                                        LazyUtils.closeQuietly(outputStream)
                                        // Status 1 marks success in this core, with usedTime
                                        // measured from startTime.
                                        DetachResult(
                                            1,
                                            StringBuilderHelper.startBuilder("Success! videoPath=").append(videoPath)
                                                .append(",resultPath=").append(resultPath).toString(),
                                            System.currentTimeMillis() - startTime
                                        )
                                    }
                                } catch (e: IOException) {
                                    // -3 covers any IOException from opening, seeking, reading or
                                    // writing. The finally block closes both streams on every
                                    // path.
                                    DetachResult(
                                        -3,
                                        LogUtils.stackTraceToString(e),
                                        0L
                                    )
                                } finally {
                                    LazyUtils.closeQuietly(accessFile)
                                    LazyUtils.closeQuietly(outputStream)
                                }
                            } else if (segmentInfo != null) {
                                // Segment info with audioLength of 1024 or less leads here, where
                                // MediaExtractor reads the file through the segment info rather
                                // than as a plain path.
                                val mediaExtractor = MediaExtractor()
                                // Stored on the session before setDataSource, so release can free
                                // the extractor while the source is set up or read.
                                extractor = mediaExtractor
                                var accessFile: RandomAccessFile? = null
                                try {
                                    // MediaExtractor accepts a MediaDataSource only from API 23
                                    // (M) on. Below M the source is given as the URL from
                                    // buildDecryptUrl. From M on, RangeDataSource wraps the open
                                    // file with the segment info.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        val decryptUrl = buildDecryptUrl(videoPath, false)
                                        SettingsManager.getInstance().sync()
                                        mediaExtractor.setDataSource(decryptUrl)
                                    } else {
                                        accessFile = RandomAccessFile(videoPath, "r")
                                        mediaExtractor.setDataSource(RangeDataSource(segmentInfo, accessFile))
                                    }
                                    // The value of run() is this branch's result. An IOException
                                    // from setting the source instead gives -3.
                                    run()
                                } catch (e: IOException) {
                                    LogUtils.logInfo(DetachSession.logTag, "Audio detach fail width exception!")
                                    DetachResult(
                                        -3,
                                        LogUtils.stackTraceToString(e),
                                        0L
                                    )
                                } finally {
                                    // Closed only after run() returns, because RangeDataSource
                                    // reads from accessFile during extraction. Below M it stays
                                    // null.
                                    LazyUtils.closeQuietly(accessFile)
                                }
                            } else {
                                // Without segment info the source path goes straight to
                                // MediaExtractor. If setDataSource fails, -3 is returned before
                                // run().
                                val mediaExtractor = MediaExtractor()
                                extractor = mediaExtractor
                                try {
                                    mediaExtractor.setDataSource(videoPath)
                                } catch (e: IOException) {
                                    LogUtils.logInfo(DetachSession.logTag, "Audio detach fail width exception!")
                                    return@with DetachResult(
                                        -3,
                                        LogUtils.stackTraceToString(e),
                                        0L
                                    )
                                }
                                run()
                            }
                        }
                    }
                }
            }
            // Read from the session after the block. When audioFormat is null, audio_track_format,
            // duration and mime_type are sent as empty strings.
            val format: MediaFormat? = session.audioFormat
            val videoPath = session.videoPath
            val resultPath = session.resultPath
            // appContext must be non-null here, because !! throws otherwise.
            val applicationContext = appContext!!.applicationContext
            val isReleased = session.isReleased
            val event = AppHelper.getServiceConfig("audio_detach") as AnalyticsEvent
            event.put("type", "result")
            event.put("status", result.status.toString())
            event.put("msg", result.message)
            event.put("used_time", result.usedTime.toString())
            event.put(
                "audio_track_format",
                format?.toString() ?: ""
            )
            event.put("source_path", videoPath)
            event.put("result_path", resultPath)
            event.put(
                "available_memory_size",
                LazyUtils.availableMemory().toString()
            )
            event.put(
                "extend_memory_path",
                LazyUtils.extendMemoryPath(applicationContext)
            )
            // is_release is 1 when release marked this session during the run.
            event.put("is_release", if (isReleased) "1" else "0")
            event.put(
                "duration",
                if (format != null) format.getLong(MediaFormat.KEY_DURATION).toString() else ""
            )
            event.put("mime_type", if (format != null) format.getString(MediaFormat.KEY_MIME) else "")
            event.put("suffix", LazyUtils.fileSuffix(videoPath))
            // Matches the 1 passed to reportAudioDetach for this core.
            event.put("core_type", 1.toString())
            event.send()
        }
        // Both cores assign result exactly once, and both have sent their event by this point,
        // except for the -7 case.
        return result
    }

    override fun notifyProgress(progress: Float, duration: Long) {
        super.notifyProgress(progress, duration)
    }

    /**
     * Builds a default output path by joining the operator output directory, a slash, and the
     * source name passed through changeSuffix with .mp3 and false.
     */
    object OutputPaths {

        @JvmStatic
        fun buildOutputPath(path: String): String {
            return ConvertOperator.outputDirectory() + "/" + ConvertOperator.changeSuffix(path, ".mp3", false)
        }
    }

}
