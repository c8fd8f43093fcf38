/*
 * A header row holding an id, title, count, selection and expansion state, along with the child
 * items listed under it.
 */
package com.elvino.transfer.model

data class HeaderMainModel<T>(
    var id: Long = -1,
    var title: String = "",
    var number: Int = 0,
    var isSelected: Boolean = false,
    var childList: List<T> = arrayListOf(),
    var isExpanded: Boolean = false
)
