/*
 * Decides which files a directory listing keeps when it looks for video files. Before any test it
 * calls the optional callback with each file and ignores the callback's result. Hidden files are
 * dropped only when skipHidden is true. The remaining files must end in one of the video
 * extensions and must not be judged small by MediaConfig. Variant 0 also admits every directory,
 * while variant 1 admits only regular files.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

import app.media.util.MediaConfig;
import media.model.VideoFormats;
import kotlin.jvm.functions.Function1;

public final class FilteredFileFilter implements FileFilter {
  // selects which of the merged filters runs
  public final int variant;
  public final Object filter;
  public final boolean skipHidden;

  @Override
  public final boolean accept(File file) {
    switch (this.variant) {
      default: {
        throw null;
      }
      case 0: {
        Function1 function1 = (Function1)this.filter;
        if (function1 != null) {
          function1.invoke(file);
        }
        // directories pass; files must have a known suffix and not be too small
        if (!file.isHidden() || !this.skipHidden) {
          boolean bl4;
          if (file.isDirectory()) {
            bl4 = true;
          } else {
            MediaConfig mediaConfig = MediaConfig.instance;
            String string3 = file.getAbsolutePath();
            bl4 = mediaConfig.endsWithAnySuffix(string3, VideoFormats.INSTANCE.getVIDEO_EXTENSIONS()) && !MediaConfig.instance.isSmallFile(file);
          }
          return bl4;
        }
        return false;
      }
      case 1: 
    }
    // Variant 1 tests isFile, so a directory is rejected here even though variant 0 would accept
    // it. For example, with skipHidden false, a hidden directory passes variant 0 and fails
    // variant 1.
    Function1 function12 = (Function1)this.filter;
    if (function12 != null) {
      function12.invoke(file);
    }
    // only files with a known suffix that are not too small pass
    if (!file.isHidden() || !this.skipHidden) {
      boolean bl7 = false;
      if (file.isFile()) {
        MediaConfig mediaConfig = MediaConfig.instance;
        String string4 = file.getAbsolutePath();
        bl7 = mediaConfig.endsWithAnySuffix(string4, VideoFormats.INSTANCE.getVIDEO_EXTENSIONS()) && !MediaConfig.instance.isSmallFile(file);
      }
      return bl7;
    }
    return false;
  }

  public FilteredFileFilter(int n, Object object, boolean bl) {
    this.variant = n;
    this.filter = object;
    this.skipHidden = bl;
  }
}
