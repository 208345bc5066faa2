/*
 * Turns a stored file path into a path relative to an application's file directory. Backslashes
 * are first turned into slashes. Applications with a blank directory are skipped, and each
 * remaining directory is resolved to an absolute root ending in a slash. The first root that
 * prefixes the path is stripped off. When no root matches, the input is returned exactly as given.
 */
package ch.veltavan.ivy.engine.migration.tasks.v112.v00126.uploadedfile;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class AbsoluteToRelativePathConverter {

  private final ImproveUploadedFileTable.Converter.FileDirectoryContext ctx;

  public AbsoluteToRelativePathConverter(ImproveUploadedFileTable.Converter.FileDirectoryContext ctx) {
    this.ctx = ctx;
  }

  public String convert(String path) {
    // Slashes are unified so that Windows and Unix spellings of the same path compare equal.
    var pathToTest = Strings.CS.replace(path, "\\", "/");

    for (ImproveUploadedFileTable.App app : ctx.apps()) {
      if (StringUtils.isBlank(app.fileDirectoryDb())) {
        continue;
      }

      String dir = toRoot(app);
      // The trailing slash stops "/data/files" from matching "/data/files2/a.txt".
      dir = Strings.CS.appendIfMissing(dir, "/");

      if (pathToTest.startsWith(dir)) {
        String relativePath = Strings.CS.removeStart(pathToTest, dir);
        return normalizeBackSlashes(relativePath);
      }
    }
    // Unchanged input, including any backslashes.
    return path;
  }

  private String toRoot(ImproveUploadedFileTable.App app) {
    return normalizeBackSlashes(toRoot(app.fileDirectoryDb()));
  }

  private String toRoot(String dir) {
    dir = Objects.toString(dir, "");
    Path path = Paths.get(dir);

    // A leading "/" counts as a root even where Paths does not treat it as absolute. Relative
    // directories such as "files" are resolved against the working directory.
    if (path.isAbsolute() || dir.startsWith("/")) {
      return dir;
    }

    return path.toAbsolutePath().toString();
  }

  private String normalizeBackSlashes(String path) {
    return Strings.CS.replace(path, "\\", "/");
  }

}
