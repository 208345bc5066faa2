package ch.veltavan.ivy.persistence.ivyarchive;

import ch.veltavan.ivy.project.model.Project;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;

/**
 * Recognises ivy archives (<code>.iar</code> files, zip files of a project) and unpacks them. An
 * archive project has a location URI of scheme <code>iar</code> in the designer and
 * <code>jar</code> (zip file system) in the engine.
 */
public final class IvyArchiveUtils
{
  private static final String IAR_SCHEME = "iar";
  private static final String ZIP_SCHEME = "jar";

  private IvyArchiveUtils()
  {
  }

  /**
   * @return true if the name ends with <code>.iar</code>, in any case
   */
  public static boolean endsWithIarFileSuffix(String fileName)
  {
    return fileName != null && fileName.toLowerCase().endsWith(IvyArchiveConstants.FILE_SUFFIX);
  }

  /**
   * @return true if the path is an ivy archive file
   */
  public static boolean isIvyArchiveFile(Path path)
  {
    return path != null && endsWithIarFileSuffix(path.getFileName() == null ? null : path.getFileName().toString())
            && Files.isRegularFile(path);
  }

  /**
   * @return true if the URI is the location of an ivy archive or of a path inside one
   */
  public static boolean isIvyArchive(URI uri)
  {
    if (uri == null)
    {
      return false;
    }
    if (IAR_SCHEME.equals(uri.getScheme()))
    {
      return true;
    }
    String location = uri.toString().toLowerCase();
    if (ZIP_SCHEME.equals(uri.getScheme()))
    {
      return location.contains(IvyArchiveConstants.FILE_SUFFIX + "!/");
    }
    return location.endsWith(IvyArchiveConstants.FILE_SUFFIX);
  }

  /**
   * @return true if the files of the project are in an ivy archive
   */
  public static boolean isIvyArchiveProject(IProject project)
  {
    return project != null && isIvyArchive(project.getLocationURI());
  }

  /**
   * @return true if the files of the project are in an ivy archive
   */
  public static boolean isIvyArchiveProject(Project project)
  {
    return project != null && isIvyArchive(project.fs().root().uri());
  }

  /**
   * @param uri location of an ivy archive or of a path inside one
   * @return the ivy archive file
   */
  public static Path getIvyArchiveFile(URI uri)
  {
    String path = uri.getRawSchemeSpecificPart();
    if (IAR_SCHEME.equals(uri.getScheme()) || ZIP_SCHEME.equals(uri.getScheme()))
    {
      if (ZIP_SCHEME.equals(uri.getScheme()))
      {
        int separator = path.indexOf("!/");
        return Path.of(URI.create(separator < 0 ? path : path.substring(0, separator)));
      }
      // iar://<file path>/<path in archive>
      String rawPath = uri.getRawPath();
      int end = rawPath.toLowerCase().indexOf(IvyArchiveConstants.FILE_SUFFIX + "/");
      if (end >= 0)
      {
        rawPath = rawPath.substring(0, end + IvyArchiveConstants.FILE_SUFFIX.length());
      }
      return Path.of(URI.create("file://" + rawPath));
    }
    return Path.of(uri);
  }

  /**
   * @return the file that is deployed from the project location: the archive file if the location
   *         is in an archive, else the location itself
   */
  public static Path ivyArchivePath(URI projectLocation)
  {
    if (isIvyArchive(projectLocation))
    {
      return getIvyArchiveFile(projectLocation);
    }
    return Path.of(projectLocation);
  }

  /**
   * @return the directory inside an unpacked or opened archive that holds the project
   */
  public static Path nestedProjectRoot(Path projectIarPath)
  {
    return IvyArchiveConstants.nestedProjectRoot(projectIarPath);
  }

  /**
   * Extracts the archive into the target directory. Entries that would end up outside of it are
   * rejected.
   */
  public static void unpack(Path source, Path target) throws IOException
  {
    Path root = target.toAbsolutePath().normalize();
    Files.createDirectories(root);
    try (InputStream in = Files.newInputStream(source); ZipInputStream zip = new ZipInputStream(in))
    {
      ZipEntry entry;
      while ((entry = zip.getNextEntry()) != null)
      {
        Path file = root.resolve(entry.getName()).normalize();
        if (!file.startsWith(root))
        {
          throw new IOException("Archive entry " + entry.getName() + " lies outside of " + root);
        }
        if (entry.isDirectory())
        {
          Files.createDirectories(file);
        }
        else
        {
          Files.createDirectories(file.getParent());
          Files.copy(zip, file, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  /**
   * Packs the files of the project directory into an ivy archive, with their paths relative to the
   * directory.
   * @param projectLocation directory of the project
   * @param archiveLocation the archive file to write; an existing file is replaced
   */
  public static void exportIvyArchive(String projectLocation, String archiveLocation) throws IOException
  {
    Path root = Path.of(projectLocation).toRealPath();
    Path archive = Path.of(archiveLocation).toAbsolutePath();
    if (archive.getParent() != null)
    {
      Files.createDirectories(archive.getParent());
    }
    List<Path> files;
    try (Stream<Path> walk = Files.walk(root))
    {
      files = walk.filter(Files::isRegularFile)
              .filter(file -> !file.toAbsolutePath().equals(archive))
              .sorted()
              .toList();
    }
    try (OutputStream out = Files.newOutputStream(archive); ZipOutputStream zip = new ZipOutputStream(out))
    {
      for (Path file : files)
      {
        zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace('\\', '/')));
        Files.copy(file, zip);
        zip.closeEntry();
      }
    }
  }

  /**
   * Packs a project into an ivy archive. The archive holds the files of the project directory with
   * their paths relative to it, except the build folder <code>target</code>: of that only the files
   * of the output folder (compiled classes) and of the given libraries are taken. The Maven
   * dependencies are added as <code>targetLibPath/&lt;file name&gt;</code>.
   * @param projectRoot directory of the project
   * @param outputFolder folder of the compiled classes; ignored if it is outside the project or missing
   * @param ivyArchiveFile the archive file to write; an existing file is replaced
   * @param mavenDeps jar files to add under targetLibPath
   * @param targetLibPath folder in the archive for the Maven dependencies, e.g. <code>lib/mvn-deps</code>
   * @param libs libraries of the project (files or folders); those outside the project are ignored
   */
  public static void pack(Path projectRoot, Path outputFolder, Path ivyArchiveFile, List<Path> mavenDeps,
          String targetLibPath, List<Path> libs) throws IOException
  {
    Path root = projectRoot.toRealPath();
    Path archive = ivyArchiveFile.toAbsolutePath();
    if (archive.getParent() != null)
    {
      Files.createDirectories(archive.getParent());
    }
    Path buildFolder = root.resolve("target");
    Set<String> entries = new HashSet<>();
    try (OutputStream out = Files.newOutputStream(archive); ZipOutputStream zip = new ZipOutputStream(out))
    {
      for (Path file : regularFiles(root))
      {
        if (!file.startsWith(buildFolder) && !file.toAbsolutePath().equals(archive))
        {
          addEntry(zip, entries, root.relativize(file).toString(), file);
        }
      }
      List<Path> fromBuildFolder = new java.util.ArrayList<>();
      if (outputFolder != null)
      {
        fromBuildFolder.add(outputFolder);
      }
      if (libs != null)
      {
        fromBuildFolder.addAll(libs);
      }
      for (Path path : fromBuildFolder)
      {
        if (!Files.exists(path))
        {
          continue;
        }
        Path realPath = path.toRealPath();
        if (!realPath.startsWith(root))
        {
          continue;
        }
        for (Path file : regularFiles(realPath))
        {
          addEntry(zip, entries, root.relativize(file).toString(), file);
        }
      }
      if (mavenDeps != null)
      {
        String libFolder = targetLibPath == null ? "" : targetLibPath.replace('\\', '/').replaceAll("/+$", "");
        for (Path dependency : mavenDeps)
        {
          if (Files.isRegularFile(dependency))
          {
            String name = dependency.getFileName().toString();
            addEntry(zip, entries, libFolder.isEmpty() ? name : libFolder + "/" + name, dependency);
          }
        }
      }
    }
  }

  private static List<Path> regularFiles(Path start) throws IOException
  {
    if (Files.isRegularFile(start))
    {
      return List.of(start);
    }
    try (Stream<Path> walk = Files.walk(start))
    {
      return walk.filter(Files::isRegularFile).sorted().toList();
    }
  }

  private static void addEntry(ZipOutputStream zip, Set<String> entries, String name, Path file) throws IOException
  {
    String entryName = name.replace('\\', '/');
    if (!entries.add(entryName))
    {
      return;
    }
    zip.putNextEntry(new ZipEntry(entryName));
    Files.copy(file, zip);
    zip.closeEntry();
  }
}
