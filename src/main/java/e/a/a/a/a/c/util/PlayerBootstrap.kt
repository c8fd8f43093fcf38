package e.a.a.a.a.c.util

import app.common.env.device.AppInfo

object PlayerBootstrap {
  init {
    // Runs once, on first access of this object.
    val value = AppInfo.inc() + 2
  }
}
