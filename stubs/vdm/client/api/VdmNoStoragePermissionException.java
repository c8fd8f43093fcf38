// Stand-in for the companion app's data client SDK (not served): one of its errors.
package vdm.client.api;

public class VdmNoStoragePermissionException extends VdmException {
    public VdmNoStoragePermissionException(String message) {
        super(message);
    }
}
