package com.dorverel.transfer.feature.player.base.dialog;

/** A menu opened from another player menu; parentDialog is the one it came from. */
public abstract class BaseChildDialogFragment extends BaseMenuDialogFragment {
    public BaseDialogFragment parentDialog;

    public BaseDialogFragment getParentDialog() {
        return parentDialog;
    }

    public void setParentDialog(BaseDialogFragment parentDialog) {
        this.parentDialog = parentDialog;
    }
}
