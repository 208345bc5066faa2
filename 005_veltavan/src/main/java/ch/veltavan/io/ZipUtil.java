package ch.veltavan.io;

import ch.veltavan.log.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * ZipUtil can extract zip files into a directory and zip directories.
 */
public class ZipUtil {

  /**
   * Messages use {0}-style placeholders filled from the trailing arguments.
   */
  private static final Logger LOGGER = Logger.getLogger(ZipUtil.class);

  /**
   * Extracts files from an zip file into a target directory.
   * <p>
   * Entry names are read with the ISO-8859-1 charset.
   *
   * @param zipFile to extract files from
   * @param targetDirectory where files will be extracted to
   * @param replaceExisting true if existing files should be replaced in all cases
   * @throws IOException if something went wrong
   * @throws IllegalArgumentException when an entry would be extracted outside the target directory
   */
  public static void extractFromZipFile(Path zipFile, Path targetDirectory, boolean replaceExisting) throws IOException {
    var directoryTimestamps = new HashMap<Path, Long>();
    LOGGER.debug("Unzipping from {0} into {1}", zipFile, targetDirectory);
    // With no options, Files.copy throws FileAlreadyExistsException when the file is already
    // there.
    var copyOptions = new StandardCopyOption[] {};
    if (replaceExisting) {
      copyOptions = new StandardCopyOption[] { StandardCopyOption.REPLACE_EXISTING };
    }
    // ISO-8859-1 maps every byte to a character, so entry names never fail to decode, whatever
    // charset the archive was written with.
    try (var zip = new ZipFile(zipFile.toFile(), StandardCharsets.ISO_8859_1)) {
      var entries = zip.entries();
      while (entries.hasMoreElements()) {
        var entry = entries.nextElement();
        // Normalizing removes ".." segments before the containment check; Path.startsWith compares
        // whole name elements, so a sibling like "target2" does not pass for "target".
        var path = targetDirectory.resolve(entry.getName()).normalize();
        if (!path.startsWith(targetDirectory)) {
          throw new IllegalArgumentException("Illegal zip slip entry: " + entry.getName());
        }
        if (entry.isDirectory()) {
          if (!Files.exists(path)) {
            LOGGER.debug("Unzipping folder: {0}", path);
            Files.createDirectories(path);
          }
          // directory times are applied after extraction, as writing files into them changes them
          directoryTimestamps.put(path, entry.getTime());
        }
        else {
          // Parent folders are created here because a file entry can come before its directory
          // entry, or with none at all.
          Files.createDirectories(path.getParent());
          try (InputStream in = zip.getInputStream(entry)) {
            Files.copy(in, path, copyOptions);
            path.toFile().setLastModified(entry.getTime());
          }
        }
      }
      setLastModifiedTimestamp(targetDirectory, directoryTimestamps);
    }
  }

  /**
   * Walks the whole target tree but touches only directories recorded from this archive; folders
   * that were already there keep their times. Lookup needs walked paths to equal the resolved,
   * normalized keys.
   */
  private static void setLastModifiedTimestamp(Path targetDirectory, Map<Path, Long> directoryTimestamps)
          throws IOException {
    try (var files = Files.walk(targetDirectory)) {
      files.filter(path -> Files.isDirectory(path)).forEach(dir -> {
        var time = directoryTimestamps.get(dir);
        if (time != null) {
          dir.toFile().setLastModified(time);
        }
      });
    }
  }

  /**
   * Moves the zip stream to the first entry whose name is one of the given names and returns it;
   * reading the returned stream reads that entry, closing it closes the zip stream.
   *
   * @throws FileNotFoundException if no entry has one of the names
   */
  public static InputStream fileInputStreamOfZipInputStream(ZipInputStream zipIn, String... entryNames) throws IOException {
    List<String> names = Arrays.asList(entryNames);
    for (ZipEntry entry = zipIn.getNextEntry(); entry != null; entry = zipIn.getNextEntry()) {
      if (!entry.isDirectory() && names.contains(entry.getName())) {
        return zipIn;
      }
    }
    throw new FileNotFoundException("No entry " + names + " in zip stream");
  }

  /**
   * Test if the given Path is a properly zipped file
   *
   * @return true if the zip can be read with default settings
   */
  public static boolean isValidZipFile(Path path) {
    // Opening reads the central directory; entry names are decoded as UTF-8 here, unlike the
    // extraction above.
    try (ZipFile file = new ZipFile(path.toFile())) {
      return true;
    }
    catch (IOException ex) {
      return false;
    }
  }

  public static void zipDir(Path dir, Path zip) throws IOException {
    if (!Files.isDirectory(dir)) {
      throw new IllegalArgumentException("Given 'dir' is not a directory");
    }
    zip.toAbsolutePath().toFile().getParentFile().mkdirs();
    var options = new HashMap<String, String>();
    options.put("create", Boolean.TRUE.toString());
    // The "jar:" scheme selects the zip file system provider; "create" makes a new archive if none
    // exists.
    var zipFileUri = URI.create("jar:" + zip.toUri());
    // The forEach lambda cannot throw IOException, so the first failure is kept, later ones are
    // dropped, and copying goes on.
    var firstException = new AtomicReference<IOException>(null);
    try (var zipFs = FileSystems.newFileSystem(zipFileUri, options)) {
      try (var walker = Files.walk(dir)) {
        walker.forEach(path -> {
          var internalPath = dir.relativize(path).toString();
          try {
            // The walk yields dir itself first, which relativizes to "". Pre-order walking copies
            // each folder before its contents.
            if (!internalPath.isEmpty()) {
              Files.copy(path, zipFs.getPath(internalPath), StandardCopyOption.COPY_ATTRIBUTES);
            }
          }
          catch (IOException ex) {
            if (firstException.get() == null) {
              firstException.set(ex);
            }
          }
        });
      }
    }
    // Thrown only after the zip file system is closed, so the partial archive is still written.
    if (firstException.get() != null) {
      throw firstException.get();
    }
  }

}
