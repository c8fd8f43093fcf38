package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import app.hotspot.ReceiveSettingHelper;
import app.wifi.WifiControllerFacade;

public final class PickerClickListener implements View.OnClickListener {
  // selects which of the merged click handlers runs
  public final int variant;
  public final Object target;

  @Override
  public final void onClick(View view) {
    switch (this.variant) {
      default:
        // Variants outside 0 to 2 throw a NullPointerException.
        throw null;
      case 2: {
        ((ReceiveSettingHelper)this.target).checkLocationPermission();
        return;
      }
      case 1: {
        WifiControllerFacade facade = WifiControllerFacade.INSTANCE;
        ActivityResultLauncher<Intent> launcher = ((ReceiveSettingHelper)this.target).writeSettingLauncher;
        // Variant 1 opens the write-settings screen through the helper's launcher instead of
        // checking location permission.
        facade.openWriteSettings(launcher);
        return;
      }
      // Case 0 falls through to the call after the switch, so it behaves like case 2.
      case 0: 
    }
    ((ReceiveSettingHelper)this.target).checkLocationPermission();
  }

  public PickerClickListener(int n, Object object) {
    this.variant = n;
    this.target = object;
  }
}
