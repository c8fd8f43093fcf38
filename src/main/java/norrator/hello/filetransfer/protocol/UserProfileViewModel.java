package norrator.hello.filetransfer.protocol;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import com.elvino.transfer.base.SafeMutableLiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.report.ActionReporter;
import app.transfer.profile.UserProfile;

/**
 * This device's profile (sid, did, name, avatar, role) and the peers the protocol session has
 * found. userProfiles is the live list the engine works on; every change posts a copy of it to
 * userProfileLiveData.
 */
public class UserProfileViewModel extends ViewModel {
    private final SafeMutableLiveData<List<UserProfile>> userProfileLiveData = new SafeMutableLiveData<>();
    public final List<UserProfile> userProfiles = new CopyOnWriteArrayList<>();
    public String fromSid = "";
    public String fromDid = "";
    public String username = "";
    public int avatarType;
    public boolean sender;
    /** The peer the user went to the transfer page with. */
    public UserProfile connectUserProfile;
    private UserProfile currentUserProfile;

    public SafeMutableLiveData<List<UserProfile>> getUserProfileLiveData() {
        return userProfileLiveData;
    }

    public boolean isSender() {
        return sender;
    }

    public void setSender(boolean sender) {
        this.sender = sender;
    }

    /**
     * The peer chosen on the transfer page, else the connected one, else the first found; null
     * once the session's peers are gone (the transfer page matches its rows to it as nullable).
     */
    @Nullable
    public UserProfile getCurrentUserProfile() {
        if (currentUserProfile != null) return currentUserProfile;
        if (connectUserProfile != null) return connectUserProfile;
        return userProfiles.isEmpty() ? null : userProfiles.get(0);
    }

    public void setCurrentUserProfile(UserProfile userProfile) {
        currentUserProfile = userProfile;
    }

    public void setConnectUserProfile(UserProfile userProfile) {
        connectUserProfile = userProfile;
    }

    public void setConnectUserProfile(List<UserProfile> userProfiles) {
        connectUserProfile = userProfiles.isEmpty() ? null : userProfiles.get(0);
    }

    public UserProfile getBySid(String sid) {
        for (UserProfile userProfile : userProfiles) {
            if (userProfile.getSessionId().equals(sid)) return userProfile;
        }
        return null;
    }

    public UserProfile getByAddress(byte[] address) {
        for (UserProfile userProfile : userProfiles) {
            if (Arrays.equals(userProfile.getAddress(), address)) return userProfile;
        }
        return null;
    }

    /** Adds a newly found peer, or marks a known one (same sid) online again. */
    public UserProfile addUserProfile(UserProfile userProfile) {
        UserProfile known = getBySid(userProfile.getSessionId());
        if (known == null) {
            userProfiles.add(userProfile);
            ActionReporter.INSTANCE.sendAddUserProfile(userProfile);
            known = userProfile;
        }
        known.isReady = true;
        post();
        return known;
    }

    public void setOffline(UserProfile userProfile) {
        userProfile.isReady = false;
        post();
    }

    public void incUnread(UserProfile userProfile) {
        userProfile.retryCount++;
        post();
    }

    public void cleanUnread(UserProfile userProfile) {
        userProfile.retryCount = 0;
        post();
    }

    public void reset() {
        userProfiles.clear();
        currentUserProfile = null;
        connectUserProfile = null;
        post();
    }

    private void post() {
        userProfileLiveData.postValue(new ArrayList<>(userProfiles));
    }
}
