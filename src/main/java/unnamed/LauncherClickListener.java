/*
 * Routes a click to a connection setting helper by variant. Variants 0 and 2 run its permission
 * check, and variant 1 asks for the settings permission through the helper's settingLauncher.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import app.connect.ConnectSettingHelper;
import app.wifi.WifiControllerFacade;

public final class LauncherClickListener implements View.OnClickListener {
  // selects which of the merged click handlers runs
  public final int variant;
  public final Object target;

  @Override
  public final void onClick(View view) {
    switch (this.variant) {
      default:
        throw null;
      case 2: {
        ((ConnectSettingHelper)this.target).checkPermission();
        return;
      }
      case 1: {
        WifiControllerFacade facade = WifiControllerFacade.INSTANCE;
        ActivityResultLauncher<Intent> launcher = ((ConnectSettingHelper)this.target).settingLauncher;
        WifiControllerFacade.PermissionRequester.request(launcher);
        return;
      }
      case 0: 
    }
    ((ConnectSettingHelper)this.target).checkPermission();
  }

  /**
   * The target must be a ConnectSettingHelper for every variant, since each branch casts it, and
   * any variant above 2 throws on click.
   */
  public LauncherClickListener(int n, Object object) {
    this.variant = n;
    this.target = object;
  }
}
