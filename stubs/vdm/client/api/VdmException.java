// Stand-in for the companion app's data client SDK (not served): one of its errors.
package vdm.client.api;

public class VdmException extends Exception {
    public VdmException(String message) {
        super(message);
    }
}
