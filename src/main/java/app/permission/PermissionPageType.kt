package app.permission

/**
 * The declaration order sets each constant's ordinal, so reordering changes ordinal and compareTo
 * results.
 */
enum class PermissionPageType {
    /**
     * default type
     */
    DEFAULT,

    /**
     * Sender
     */
    SENDER,
    /**
     * Receiver
     */
    RECEIVE,
    /**
     * Sender Apk
     */
    INSTALL_APK_SENDER,

    /**
     * Receiver Apk
     */
    INSTALL_APK_RECEIVE,

    /**
     * Wlan
     */
    WLAN
}
