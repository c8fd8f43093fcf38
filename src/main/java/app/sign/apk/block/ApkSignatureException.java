package app.sign.apk.block;

/**
 * The APK carries a v2 (or later) signature block, which a new zip comment would break.
 */
public class ApkSignatureException extends Exception {
  public ApkSignatureException(String message) {
    super(message);
  }
}
