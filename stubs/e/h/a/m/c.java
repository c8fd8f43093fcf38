// Stands for the Glide model of a video file in the app's encrypted container, under Glide's
// obfuscated namespace (e.h.a.*, served by no registry): it carries the file's path. The app's
// loader (app.volume.glide.EncryptedCoverModelLoader) hands Glide the cover stored in the file.
package e.h.a.m;

public final class c {
    public final String path;

    public c(String path) {
        this.path = path;
    }
}
