/*
 * Groups document MIME types into four arrays that DocumentScanner merges into one set. A type
 * matches only when spelled exactly as MimeTypeMap returns it.
 */
package app.media.scan3

/**
 * The MIME types that count as documents, by kind.
 */
class DocumentTypes {
    val wordMimeTypes: Array<String> = arrayOf(
        "application/msword",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
    )
    val sheetMimeTypes: Array<String> = arrayOf(
        "application/vnd.ms-excel",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
    )
    /**
     * PDF sits with the presentation types here, but scanning treats all groups alike.
     */
    val officeMimeTypes: Array<String> = arrayOf(
        "application/vnd.ms-powerpoint",
        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "application/pdf",
    )
    val textMimeTypes: Array<String> = arrayOf(
        "text/plain",
    )
}
