/*
 * Common base for transfer list items; it accepts a nullable UserProfile but does not store it.
 */
package app.transfer

import app.transfer.profile.UserProfile

open class BaseViewItem(userProfile: UserProfile?)
