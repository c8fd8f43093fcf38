/*
 * Placeholder item for empty data; it passes no profile to the base.
 */
package app.transfer

class EmptyViewItem(//空数据phone
): BaseViewItem(null)
