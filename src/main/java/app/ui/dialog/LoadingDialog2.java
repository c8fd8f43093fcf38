/*
 * A progress dialog that shows the loading string and that the user cannot cancel.
 */
package app.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.dorverel.transfer.feature.feedback.R;

public class LoadingDialog2 extends ProgressDialog {

    public LoadingDialog2(Context context) {
        super(context);
        setMessage(context.getString(R.string.loading));
        setCancelable(false);
    }

    @Override
    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        super.dismiss();
    }
}
