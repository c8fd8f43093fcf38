// Stand-in for the companion app's pull-up SDK (not served): the pull-up result callback.
package pullup.caller.api;

public interface PullUpResultListener {
    void onResult(int resultCode, String message);
}
