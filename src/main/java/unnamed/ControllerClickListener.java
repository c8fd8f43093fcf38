/*
 * Routes a view click to a receive-side setting helper, picking the action by the variant fixed at
 * construction. Variants 0 and 2 check whether the settings launch succeeded, and variant 1 opens
 * location settings through the helper's locationLauncher.
 */
package unnamed;

import android.view.View;

import app.hotspot.LocationSettingsLauncher;
import app.hotspot.ReceiveSettingHelper;

public final class ControllerClickListener implements View.OnClickListener {
  // selects which of the merged click handlers runs
  public final int variant;
  public final Object target;

  @Override
  public final void onClick(View view) {
    switch (this.variant) {
      default:
        throw null;
      case 2: {
        ((ReceiveSettingHelper)this.target).checkSettingLaunchSuccess();
        return;
      }
      case 1: {
        LocationSettingsLauncher.launchLocationSettings(((ReceiveSettingHelper)this.target).locationLauncher);
        return;
      }
      // Variant 0 falls through to the shared call after the switch.
      case 0: 
    }
    ((ReceiveSettingHelper)this.target).checkSettingLaunchSuccess();
  }

  public ControllerClickListener(int n, Object object) {
    this.variant = n;
    this.target = object;
  }
}
