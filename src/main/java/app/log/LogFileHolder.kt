package app.log

import java.io.File

/** The app's log file, which feedback can upload; set once it is first resolved. */
object LogFileHolder {
    var logFile: File? = null
}
