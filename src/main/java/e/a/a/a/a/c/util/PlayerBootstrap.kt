/*
 * Runs AppInfo.inc() once, when this object is first initialized.
 */
package e.a.a.a.a.c.util

import app.core.module.common.base.util.AppInfo

object PlayerBootstrap {
  init {
    val value = AppInfo.inc() + 2
  }
}
