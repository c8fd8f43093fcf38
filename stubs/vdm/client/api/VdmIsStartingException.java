// Stand-in for the companion app's data client SDK (not served): one of its errors.
package vdm.client.api;

public class VdmIsStartingException extends VdmException {
    public VdmIsStartingException(String message) {
        super(message);
    }
}
