// Stand-in for the companion app's data client SDK (not served): one of its errors.
package vdm.client.api;

public class VdmIllegalArgumentException extends VdmException {
    public VdmIllegalArgumentException(String message) {
        super(message);
    }
}
