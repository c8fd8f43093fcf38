/*
 * Routes a click to a sender-side setting helper by the variant fixed at construction. Variants 0
 * and 2 check whether the settings launch succeeded, and variant 1 opens location settings through
 * the helper's locationResultLauncher.
 */
package unnamed;

import android.view.View;

import app.hotspot.LocationSettingsLauncher;
import app.hotspot.SenderSettingHelper;

public final class PanelClickListener implements View.OnClickListener {
  // selects which of the merged click handlers runs
  public final int variant;
  public final Object target;

  @Override
  public final void onClick(View view) {
    switch (this.variant) {
      default: {
        throw null;
      }
      case 2: {
        ((SenderSettingHelper)this.target).checkSettingLaunchSuccess();
        return;
      }
      case 1: {
        LocationSettingsLauncher.launchLocationSettings(((SenderSettingHelper)this.target).locationResultLauncher);
        return;
      }
      case 0: 
    }
    ((SenderSettingHelper)this.target).checkSettingLaunchSuccess();
  }

  /**
   * The target must be a SenderSettingHelper, or each branch's cast fails when the view is
   * clicked.
   */
  public PanelClickListener(int n, Object object) {
    this.variant = n;
    this.target = object;
  }
}
