package com.elvino.transfer.main.viewmodel;

import androidx.lifecycle.ViewModel;

import com.elvino.transfer.base.SafeMutableLiveData;
import com.elvino.transfer.model.BaseFile;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.common.FileTypeChecker;
import app.transfer.FileTransferManager;
import app.transfer.TransferFile;
import app.transfer.profile.UserProfile;
import app.util.GsonUtils;

/**
 * The files the user has picked to send, by path, and the send of them to a peer.
 */
public class SenderFileSelectedViewModel extends ViewModel {
    public static final int SEND_SUCCESS = 0;
    public static final int SEND_FAIL_EMPTY_FILE = 1;
    public static final int SEND_FAIL_EMPTY_USER = 2;

    private final LinkedHashMap<String, BaseFile> selectedFiles = new LinkedHashMap<>();
    private final SafeMutableLiveData<Map<String, BaseFile>> baseFileListLiveData =
            new SafeMutableLiveData<>(new LinkedHashMap<>());

    public SafeMutableLiveData<Map<String, BaseFile>> getBaseFileListLiveData() {
        return baseFileListLiveData;
    }

    public synchronized int getFileCount() {
        return selectedFiles.size();
    }

    public synchronized List<BaseFile> getSelectFileList() {
        return new ArrayList<>(selectedFiles.values());
    }

    public synchronized void selectFile(BaseFile file, String source) {
        selectedFiles.put(file.getFilePath(), file);
        baseFileListLiveData.postValue(new LinkedHashMap<>(selectedFiles));
    }

    public synchronized boolean isSelect(BaseFile file) {
        return selectedFiles.containsKey(file.getFilePath());
    }

    public synchronized void unSelectFile(BaseFile file) {
        selectedFiles.remove(file.getFilePath());
        baseFileListLiveData.postValue(new LinkedHashMap<>(selectedFiles));
    }

    public synchronized void selectFileList(List<? extends BaseFile> files, String source) {
        for (BaseFile file : files) selectedFiles.put(file.getFilePath(), file);
        baseFileListLiveData.postValue(new LinkedHashMap<>(selectedFiles));
    }

    public synchronized void unSelectFileList(List<? extends BaseFile> files) {
        for (BaseFile file : files) selectedFiles.remove(file.getFilePath());
        baseFileListLiveData.postValue(new LinkedHashMap<>(selectedFiles));
    }

    public void unSelectAllFiles() {
        clearSelectFileList();
    }

    /** How many picked files are of a type: 0 photo, 1 video, 2 audio, 3 app, 4 the rest. */
    public synchronized int getNumByType(int type) {
        int count = 0;
        for (String path : selectedFiles.keySet()) {
            String mimeType = FileTypeChecker.getMimeType(path);
            int fileType = FileTypeChecker.isImage(mimeType) ? 0 : FileTypeChecker.isVideo(mimeType) ? 1
                    : FileTypeChecker.isAudio(mimeType) ? 2 : FileTypeChecker.isApk(mimeType) ? 3 : 4;
            if (fileType == type) count++;
        }
        return count;
    }

    /** Deletes the picked files from storage and unpicks them; gives how many were deleted. */
    public synchronized int deleteSelectedFiles() {
        int count = 0;
        for (String path : selectedFiles.keySet()) {
            if (new File(path).delete()) count++;
        }
        clearSelectFileList();
        return count;
    }

    /** The picked files' total size in bytes. */
    public synchronized long getTotalSize() {
        long size = 0;
        for (String path : selectedFiles.keySet()) size += new File(path).length();
        return size;
    }

    /** Tells every screen that shows the picked files to draw them again. */
    public synchronized void refreshGlobal() {
        baseFileListLiveData.postValue(new LinkedHashMap<>(selectedFiles));
    }

    public synchronized void clearSelectFileList() {
        selectedFiles.clear();
        baseFileListLiveData.postValue(new LinkedHashMap<>(selectedFiles));
    }

    /** Called as the transfer page opens, before the send: the pick needs no preparing here. */
    public void initFun() {
    }

    /**
     * Sends every picked file to the peer as one task (message 1001). None picked gives
     * SEND_FAIL_EMPTY_FILE; a peer that has left gives SEND_FAIL_EMPTY_USER.
     */
    public int sendFiles(UserProfile userProfile) {
        List<BaseFile> files = getSelectFileList();
        if (files.isEmpty()) return SEND_FAIL_EMPTY_FILE;
        if (!userProfile.isReady) return SEND_FAIL_EMPTY_USER;
        List<TransferFile> transferFiles = new ArrayList<>();
        for (BaseFile file : files) {
            File path = new File(file.getFilePath());
            transferFiles.add(new TransferFile(path.getPath(), path.getName(), typeOf(path.getPath()),
                    path.length(), GsonUtils.toJson(file)));
        }
        FileTransferManager.INSTANCE.startSendFiles(userProfile, transferFiles);
        return SEND_SUCCESS;
    }

    // The transfer type by MIME type: 0 app, 1 audio, 2 video, 3 photo, 4 the rest.
    private static int typeOf(String path) {
        String mimeType = FileTypeChecker.getMimeType(path);
        if (FileTypeChecker.isApk(mimeType)) return 0;
        if (FileTypeChecker.isAudio(mimeType)) return 1;
        if (FileTypeChecker.isVideo(mimeType)) return 2;
        if (FileTypeChecker.isImage(mimeType)) return 3;
        return 4;
    }
}
