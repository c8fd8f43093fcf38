package app.ad

/** Whether ad events are sent with their own priorities. */
object AdSwitch {
    @JvmStatic
    var isReportEnabled = false
}
