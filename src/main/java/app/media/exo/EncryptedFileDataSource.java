/*
 * Reads encrypted local media by passing each open, read and close through a DecryptReader. The
 * open method a(r_2) takes the uri from dataSpec.a and strips a marker suffix from its path, which
 * also picks audio or video mode. It copies the owner's media info into the reader when an owner
 * is set, opens the path and seeks to dataSpec.f. It then returns the reader's available count,
 * and read pulls decrypted bytes from the same reader. Every IOException leaves as
 * DecryptIoException.
 */
package app.media.exo;

import android.net.Uri;

import androidx.annotation.Nullable;

import app.common.media.AudioSegmentInfo;
import app.media.kit.play.crypto.stream.DecryptReader;
import e.l.a.c.l1.k;
import e.l.a.c.l1.r_2;

import java.io.IOException;

/**
 * 解密本地文件的援助 一个类
 */
public final class EncryptedFileDataSource extends k {

    /**
     * Thrown when an {@link IOException} is encountered reading from a decrypt.
     */
    public static class DecryptIoException extends IOException {

        public DecryptIoException(IOException cause) {
            super(cause);
        }
    }

    @Nullable
    public Uri uri;

    /**
     * Set only after a successful open, so close calls the inherited a() at most once per open.
     */
    public boolean opened;
    public DecryptReader decryptReader;
    public EncryptionAware owner;

    public EncryptedFileDataSource() {
        super(false);
    }

    @Override
    public long a(r_2 dataSpec) throws DecryptIoException {
        try {
            uri = dataSpec.a;
            b(dataSpec);
            if (uri == null) {
                throw new IOException("dataSpec.uri is empty.");
            }
            String filePath = uri.getPath();
            if (filePath == null || "".equals(filePath)) {
                throw new IOException("filePath is empty.");
            }
            boolean audio = false;
            if (filePath.endsWith(".ENCRYPT_VIDEO_SUFFIX")) {
                // Both suffix literals are 21 characters long, so the substring removes exactly
                // the suffix; a path with neither suffix is opened unchanged in video mode.
                filePath = filePath.substring(0, filePath.length() - 21);
            } else if (filePath.endsWith(".ENCRYPT_AUDIO_SUFFIX")) {
                filePath = filePath.substring(0, filePath.length() - 21);
                audio = true;
            }
            decryptReader = new DecryptReader(audio);
            if (owner != null) {
                // Any non-null owner is cast to ExoMediaSource, so only that implementation can be
                // assigned to owner.
                AudioSegmentInfo mediaInfo = ((ExoMediaSource) owner).mediaInfo;
                decryptReader.useMediaInfo = true;
                decryptReader.mediaInfo = mediaInfo;
            }
            //真正打开文件
            decryptReader.open(filePath);
            //定位
            decryptReader.seekTo(dataSpec.f);
        } catch (IOException e) {
            throw new DecryptIoException(e);
        }
        // Setting opened and calling c(dataSpec) come after the try block, so a failed open leaves
        // opened false and close then skips a().
        opened = true;
        c(dataSpec);
        return decryptReader.available();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws DecryptIoException {
        // Returns 0 without reading when no reader is open, for example after close.
        int read = 0;
        try {
            if (decryptReader != null) {
                read = decryptReader.read(buffer, offset, readLength);
            }
        } catch (IOException e) {
            throw new DecryptIoException(e);
        }
        if (read > 0) {
            a(read);
        }
        return read;
    }

    @Override
    public void a(long bytesRead) {
        if (decryptReader != null) {
            decryptReader.seekTo(bytesRead);
        }
    }

    @Override
    @Nullable
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws DecryptIoException {
        uri = null;
        try {
            if (decryptReader != null) {
                decryptReader.close();
            }
        } catch (IOException e) {
            throw new DecryptIoException(e);
        } finally {
            // The finally block clears the reader even when close throws, so a later read returns
            // 0.
            decryptReader = null;
            if (opened) {
                opened = false;
                a();
            }
        }
    }

    @Override
    public String getScheme() {
        return "file";
    }
}
