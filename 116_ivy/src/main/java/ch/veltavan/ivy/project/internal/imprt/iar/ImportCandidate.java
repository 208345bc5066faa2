package ch.veltavan.ivy.project.internal.imprt.iar;

import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveConstants;
import ch.veltavan.ivy.project.IvyProjectVersion;
import ch.veltavan.ivy.project.prefs.IvyProjectPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.Properties;

/**
 * Reads what an import needs to know of an ivy archive. An archive holds the project either at its
 * root or, in the packed format, below {@link IvyArchiveConstants#NESTED_PROJECT_ROOT_DIR}.
 */
public final class ImportCandidate
{
  private static final String PREFERENCES_FILE = ".settings/ch.veltavan.ivy.designer.prefs";

  private ImportCandidate()
  {
  }

  /**
   * @param file a file
   * @return true if the file is an ivy archive of an older project version, which must be unpacked
   *         to be converted
   */
  public static boolean isDatedIar(Path file)
  {
    if (!isIvyArchive(file))
    {
      return false;
    }
    try
    {
      return readProjectVersion(file)
              .map(version -> new IvyProjectVersion(version).isOlder())
              .orElse(false);
    }
    catch (IOException ex)
    {
      return false;
    }
  }

  static boolean isIvyArchive(Path file)
  {
    return Files.isRegularFile(file) && file.getFileName().toString().endsWith(IvyArchiveConstants.FILE_SUFFIX);
  }

  private static Optional<Integer> readProjectVersion(Path iar) throws IOException
  {
    try (FileSystem zip = FileSystems.newFileSystem(iar))
    {
      Optional<Path> prefs = find(zip, PREFERENCES_FILE);
      if (prefs.isEmpty())
      {
        return Optional.empty();
      }
      var properties = new Properties();
      try (InputStream is = Files.newInputStream(prefs.get()))
      {
        properties.load(is);
      }
      var version = properties.getProperty(IvyProjectPrefs.Key.QUALIFIED_PROJECT_VERSION);
      if (version == null)
      {
        return Optional.empty();
      }
      return Optional.of(Integer.valueOf(version.trim()));
    }
    catch (NumberFormatException ex)
    {
      return Optional.empty();
    }
  }

  /**
   * @param iar an ivy archive
   * @return the content of the project description (.project) of the archive
   * @throws IOException if the archive holds no project description
   */
  static byte[] readProjectDescription(Path iar) throws IOException
  {
    try (FileSystem zip = FileSystems.newFileSystem(iar))
    {
      Path description = find(zip, ".project")
              .orElseThrow(() -> new IOException("No project description (.project) found in '" + iar + "'"));
      return Files.readAllBytes(description);
    }
  }

  /**
   * Unpacks the project of an ivy archive into a directory.
   *
   * @param iar an ivy archive
   * @param target the directory
   * @throws IOException if the archive cannot be read or the files cannot be written
   */
  static void unpack(Path iar, Path target) throws IOException
  {
    try (FileSystem zip = FileSystems.newFileSystem(iar))
    {
      Path root = projectRoot(zip);
      try (var files = Files.walk(root))
      {
        for (Path file : (Iterable<Path>) files::iterator)
        {
          Path targetFile = target.resolve(root.relativize(file).toString());
          if (Files.isDirectory(file))
          {
            Files.createDirectories(targetFile);
          }
          else
          {
            Files.createDirectories(targetFile.getParent());
            Files.copy(file, targetFile, StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
    }
  }

  private static Path projectRoot(FileSystem zip)
  {
    Path nested = zip.getPath("/" + IvyArchiveConstants.NESTED_PROJECT_ROOT_DIR);
    if (Files.exists(nested.resolve(".project")))
    {
      return nested;
    }
    return zip.getPath("/");
  }

  private static Optional<Path> find(FileSystem zip, String relativePath)
  {
    Path file = projectRoot(zip).resolve(relativePath);
    if (Files.exists(file))
    {
      return Optional.of(file);
    }
    return Optional.empty();
  }
}
