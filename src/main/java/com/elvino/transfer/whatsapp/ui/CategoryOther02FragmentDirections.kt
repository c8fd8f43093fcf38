package com.elvino.transfer.whatsapp.ui

import androidx.navigation.NavDirections
import app.category.ActionCategoryOther02ToPermission

/** The WhatsApp category's navigation actions (res/xml/nav_main.xml), written by hand. */
class CategoryOther02FragmentDirections private constructor() {
    companion object {
        fun actionCategoryOther02ToPermission(type: String, state: String): NavDirections =
            ActionCategoryOther02ToPermission(type, state)
    }
}
