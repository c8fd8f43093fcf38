/*
 * Routes a view click to one of the connection setting helper's actions, chosen by the variant
 * given at construction. The target must be a ConnectSettingHelper, or the cast fails when the
 * view is clicked.
 */
package unnamed;

import android.view.View;

import app.connect.ConnectSettingHelper;
import app.hotspot.LocationSettingsLauncher;

public final class ActionClickListener implements View.OnClickListener {
  // selects which of the merged click handlers runs
  public final int variant;
  public final Object target;

  @Override
  public final void onClick(View view) {
    // Variants 0 and 2 both run checkSettings, and variant 0 gets there by falling out of the
    // switch. Any other variant than 0, 1 or 2 throws a NullPointerException on click.
    switch (this.variant) {
      default:
        throw null;
      case 2: {
        ConnectSettingHelper.checkSettings((ConnectSettingHelper)this.target);
        return;
      }
      case 1: {
        LocationSettingsLauncher.launchLocationSettings(((ConnectSettingHelper)this.target).launcher);
        return;
      }
      case 0: 
    }
    ConnectSettingHelper.checkSettings((ConnectSettingHelper)this.target);
  }

  public ActionClickListener(int n, Object object) {
    this.variant = n;
    this.target = object;
  }
}
