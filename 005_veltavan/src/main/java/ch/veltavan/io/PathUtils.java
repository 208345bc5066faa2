package ch.veltavan.io;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Additional utilities for {@link Path}
 */
public interface PathUtils {
    
  /**
   * Calculates a filename from a path
   * @param path the path to calculate the filename from
   * @return the filename of the path
   */
  static String toFilename(Path path) {
    // getFileName is null for a path without elements, such as a root, so this throws a
    // NullPointerException there.
    return path.getFileName().toString();
  }

  /**
   * {@link PathUtils#toFilename(Path)}
   */
  static String toFilename(String path) {
    return toFilename(Path.of(path));
  }
  
  /**
   * Calculates a basename from a path. The basename is calculated from the filename without the 
   * extension when it exists.
   * @param path the path to calculate the basename from
   * @return the basename of the path
   */
  static String toBasename(Path path) {
    // A name without '.' is returned whole. "a.tar.gz" gives "a.tar", and ".bashrc" gives "".
    return StringUtils.substringBeforeLast(toFilename(path), ".");
  }

  /**
   * {@link PathUtils#toBasename(Path)}
   */
  static String toBasename(String path) {
    return toBasename(Path.of(path));  
  }
  
  /**
   * Calculates the extension from a path. The extension is calculated from the characters after the last '.'
   * in the filename. In case there is no '.' in the filename the extension is the empty string.
   * @param path the path to calculate the extension from
   * @return the extension of the path or the empty string if the path has no extension
   */
  static String toExtension(Path path) {
    return toExtension(toFilename(path));
  }
  
  /**
   * {@link PathUtils#toExtension(Path)}
   */
  static String toExtension(String path) {
    // Takes the text after the last '.' anywhere in the string. The Path overload passes only the
    // filename.
    return StringUtils.substringAfterLast(path, ".");
  }

  /**
   * Deletes the given path either recursively if the path is a directory or directly
   * if the path is a file.
   * Does nothing if the path is <code>null</code> or doesn't exist. 
   * @param path the path to delete
   */
  static void delete(Path path) {
    if (path == null) {
      return;
    }
    if (!Files.exists(path)) {
      return;
    }
    try (Stream<Path> walk = Files.walk(path)) {
      // In reverse path order each entry comes before its parent, so directories are already empty
      // when deleted. The first failure stops the stream, and later entries stay.
      walk.sorted(Comparator.reverseOrder())
      .forEach(PathUtils::deleteFile);
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }
  
  private static void deleteFile(Path path) {
    try {
      Files.delete(path);
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }

  /**
   * Copies a directory.
   * @param source source directory
   * @param target target directory
   * @throws UncheckedIOException if anything went wrong while copying
   */
  static void copyDirectory(Path source, Path target) {
    // Only the parent is created here. target itself is created by copying source, which is the
    // first walked entry and resolves to target.
    createParentDirectories(target);
    try (Stream<Path> stream = Files.walk(source)) {
      stream.forEach(fileToCopy -> {
        // Resolving a string rather than a Path lets target belong to a different file system
        // provider than source.
        String destination = source.relativize(fileToCopy).toString();
        Path fileToMove = target.resolve(destination);
        // Existing directories are kept, because copying a directory onto a non-empty one fails
        // even with REPLACE_EXISTING. Existing files are overwritten.
        if (Files.exists(fileToMove) && (fileToCopy.equals(source) || Files.isDirectory(fileToCopy))) {
          // target directory already exists, or it's a directory that has already been created
          // we do not need to copy files or directories
          return;
        }
        try {
          Files.copy(fileToCopy, fileToMove, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
          throw new UncheckedIOException(ex);
        }
      });
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }

  private static void createParentDirectories(Path target) {
    var targetParent = target.getParent();
    if (targetParent != null && !Files.exists(targetParent)) {
      try {
        Files.createDirectories(targetParent);
      } catch (IOException ex) {
        throw new RuntimeException(ex);
      }
    }
  }
  
  /**
   * Returns whether new file can be written at the given path.
   * This is done by stepping up the folder hierarchy until a folder exists.
   * Then it checks whether this folder is writeable.
   * 
   * @param file
   * @return true if a new file can be written
   */
  static boolean isWriteable(Path file) {
    // Made absolute first, so the climb reaches the root instead of running out of parents on a
    // relative path.
    var existing = firstExisting(file.toAbsolutePath());
    return Files.isWritable(existing);
  }

  private static Path firstExisting(Path path) {
    if (Files.exists(path)) {
      return path;
    }
    // Recurses upward until an ancestor exists.
    return firstExisting(path.getParent());
  }
  
  
}
