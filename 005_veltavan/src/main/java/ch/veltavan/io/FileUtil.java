package ch.veltavan.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Helpers for files and directories.
 */
public final class FileUtil {
  private FileUtil() {
  }

  /**
   * @return the working directory of this process (system property user.dir)
   */
  public static File getWorkingDirectory() {
    return new File(System.getProperty("user.dir")).getAbsoluteFile();
  }

  /**
   * Copies a file; an existing target is replaced and missing parent directories of the target are
   * created. The target gets the time stamps of the source.
   */
  public static void copy(File source, File target) throws IOException {
    File parent = target.getAbsoluteFile().getParentFile();
    if (parent != null) {
      Files.createDirectories(parent.toPath());
    }
    Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
            StandardCopyOption.COPY_ATTRIBUTES);
  }

  /**
   * Adds all files (no directories) in the directory and its sub directories to the list.
   */
  public static void getAllFilesOnly(File directory, List<File> files) {
    File[] children = directory.listFiles();
    if (children == null) {
      return;
    }
    for (File child : children) {
      if (child.isDirectory()) {
        getAllFilesOnly(child, files);
      }
      else {
        files.add(child);
      }
    }
  }

  /**
   * @return the regular files directly in the directory (no sub directories), sorted by name
   */
  public static List<Path> getFiles(Path directory) throws IOException {
    try (Stream<Path> children = Files.list(directory)) {
      return children.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
    }
  }

  /**
   * @return the canonical form of the path, or its normalized absolute form if that cannot be found
   */
  public static Path toCanonical(Path path) {
    try {
      return path.toFile().getCanonicalFile().toPath();
    }
    catch (IOException ex) {
      return path.toAbsolutePath().normalize();
    }
  }

  /**
   * @return the path of the file relative to the base directory with '/' as separator, e.g.
   *         <code>doc/a.pdf</code>; "" if both are the same
   */
  public static String getRelativePath(File baseDirectory, File file) {
    Path base = baseDirectory.getAbsoluteFile().toPath().normalize();
    Path target = file.getAbsoluteFile().toPath().normalize();
    return base.relativize(target).toString().replace(File.separatorChar, '/');
  }

  /**
   * @return true if the file lies in the directory or in one of its sub directories
   */
  public static boolean isFileInParentDirectory(File parentDirectory, File file) {
    Path parent = parentDirectory.getAbsoluteFile().toPath().normalize();
    Path target = file.getAbsoluteFile().toPath().normalize();
    return !parent.equals(target) && target.startsWith(parent);
  }

  /**
   * @return the last part of a path with '/' or '\' as separators, e.g. <code>a.txt</code> for
   *         <code>C:\docs\a.txt</code>
   */
  public static String extractFilename(String path) {
    int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    return path.substring(pos + 1);
  }

  /**
   * @return the file name with '/' instead of '\' as separator
   */
  public static String convertFileNameToUniversalFormat(String fileName) {
    return fileName.replace('\\', '/');
  }

  /**
   * Creates a new temporary directory that is deleted with all its content when the JVM ends.
   */
  public static File createTemporaryDirectoryWhichIsDeleteOnExit() throws IOException {
    return TemporaryDirectory.create().cleanAndDeleteOnExit().toPath().toFile();
  }
}
