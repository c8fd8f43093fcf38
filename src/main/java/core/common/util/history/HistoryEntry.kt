package core.common.util.history

import core.file.model.item.BaseFileItem

/** A folder the explorer went into, and where its list was scrolled (first row shown and its offset). */
class HistoryEntry(val file: BaseFileItem) {
    var position = 0
    var offset = 0
}
