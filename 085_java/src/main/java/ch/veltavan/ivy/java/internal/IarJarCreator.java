/*
 * Builds jars from an Ivy archive (IAR) zip: a jar with the compiled classes and a folder of the
 * archive's library jars. The constructor takes the output names from the archive's base name N,
 * using "N.jar" and a folder "N" under the output directory, and creates that folder. runInFs
 * opens the archive and the target jar as file systems for one callback. Inside it,
 * initClasspathProperties must run before createIarJar and creatLibDirectory, because it sets
 * classesDirectory from the archive's .classpath output location and fills embeddedJars with
 * library paths. getOrCreateIarJar reuses an existing jar, while createIarJarAndEmbeddedLibs
 * always deletes and rebuilds it.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.java.JavaCompiler;
import ch.veltavan.ivy.java.restricted.classpath.ProjectClassPathReader;
import ch.veltavan.ivy.persistence.filesystem.ZipFs;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveConstants;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.FileSystem;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaModelException;

public class IarJarCreator
{
  private static final Logger LOGGER = Logger.getClassLogger(JavaCompiler.class);

  private final Path iar;
  private final Path embeddedLibsDir;
  private final Path iarJar;
  /**
   * Null until initClasspathProperties runs; it then holds the archive-relative output folder
   * ending in "/".
   */
  private String classesDirectory;
  /**
   * Library paths from the archive's .classpath; entries accumulate across calls and are never
   * removed.
   */
  private final Set<String> embeddedJars = new HashSet<>();

  public IarJarCreator(Path iar, Path jarOutDirectory)
  {
    this.iar = iar;

    var libraryName = PathUtils.toBasename(this.iar);
    embeddedLibsDir = jarOutDirectory.resolve(libraryName);
    this.iarJar = jarOutDirectory.resolve(libraryName + ".jar");

    try
    {
      Files.createDirectories(embeddedLibsDir);
    }
    catch (IOException ex)
    {
      // A failure to create the library folder is rethrown unchecked, so construction fails.
      throw new RuntimeException(ex);
    }
  }

  private void initClasspathProperties(FolderResource root, boolean handleEmbeddedLibs)
  {
    String classPathFilename = ".classpath";
    var classPath = root.file(classPathFilename);
    try (var in = classPath.read().inputStream())
    {
      // An empty base path keeps the classpath entries relative to the archive root, which is how
      // createIarJar and creatLibDirectory look them up.
      var classPathReader = new ProjectClassPathReader(new org.eclipse.core.runtime.Path(""), in);
      IPath outputLocation = classPathReader.getOutputLocation();
      classesDirectory = outputLocation.toString() + "/";
      if (handleEmbeddedLibs)
      {
        for (var entry : classPathReader.getRawClasspath())
        {
          if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY)
          {
            IPath path = entry.getPath();
            if (path != null)
            {
              embeddedJars.add(path.toString());
            }
          }
        }
      }
    }
    catch (IOException | JavaModelException ex)
    {
      throw new RuntimeException("failed to read IAR classpath '" + iar.getFileName() + "/" + classPathFilename + "'.", ex);
    }
  }

  public List<Path> createIarJarAndEmbeddedLibs() throws IOException
  {
    LOGGER.debug("Create jar '" + iarJar + "' with java binaries from ivy archive '" + iar.getFileName() + "'");
    var iarJars = new ArrayList<Path>();
    // Deleting first means the zip-based file system opened in runInFs starts from a fresh jar.
    Files.deleteIfExists(iarJar);
    runInFs((projectRoot, iarJarFs) ->
    {
      // An archive with a nested project root is returned as it is; its classpath is not read and
      // no jar or libraries are extracted.
      var hasNestedRoot = projectRoot.folder(IvyArchiveConstants.NESTED_PROJECT_ROOT_DIR).exists();
      if (hasNestedRoot)
      {
        iarJars.add(this.iar);
      }
      else
      {
        initClasspathProperties(projectRoot, true);
        createIarJar(projectRoot, iarJarFs);
        iarJars.add(this.iarJar);
        // The library jars follow the classes jar in the returned list.
        iarJars.addAll(creatLibDirectory(projectRoot));
      }
    });
    return iarJars;
  }

  public Path getOrCreateIarJar()
  {
    // Existence alone decides, so an existing jar is returned without rebuilding and without
    // extracting libraries.
    if (Files.exists(iarJar))
    {
      return iarJar;
    }
    try
    {
      runInFs((projectRoot, iarJarFs) ->
      {
        initClasspathProperties(projectRoot, false);
        createIarJar(projectRoot, iarJarFs);
      });
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
    return iarJar;
  }

  private void runInFs(BiConsumer<FolderResource, FileSystem> consumer) throws IOException
  {
    // All three file systems are closed when the callback returns, in reverse order of opening.
    try (var iarZipFs = ZipFs.open(this.iar);
            var iarFs = NioFileSystemProvider.create(iarZipFs.rootPath());
            var iarJarFs = NioFileSystemProvider.createZipBased(this.iarJar))
    {
      consumer.accept(iarFs.root(), iarJarFs);
    }
  }

  private void createIarJar(FolderResource projectRoot, FileSystem iarJarFs)
  {
    Path classes = Paths.get(projectRoot.file(classesDirectory).uri());
    Path jarOut = Paths.get(iarJarFs.root().uri());
    // When the output folder is missing from the archive, no classes are copied into the jar.
    if (Files.exists(classes))
    {
      PathUtils.copyDirectory(classes, jarOut);
    }
  }

  private List<Path> creatLibDirectory(FolderResource projectRoot)
  {
    List<Path> jars = new ArrayList<>();
    for (String jar : embeddedJars)
    {
      Path jarFile = embeddedLibsDir.resolve(jar);
      Path libsDir = embeddedLibsDir.toAbsolutePath().normalize();
      // An entry such as "../x.jar" normalizes to a path outside the library folder and aborts the
      // whole extraction with an exception.
      if (!jarFile.toAbsolutePath().normalize().startsWith(libsDir))
      {
        throw new RuntimeException("Library '" + jar + "' of IAR '" + iar.getFileName() + "' is not located inside the library directory.");
      }
      try
      {
        // Subfolders of the entry are recreated, e.g. "lib/a.jar" is written to "N/lib/a.jar".
        Files.createDirectories(jarFile.getParent());
        Path source = Paths.get(projectRoot.file(jar).uri());
        // A library that is missing in the archive is not copied, but its target path is still
        // added to the result.
        if (Files.exists(source))
        {
          Files.copy(source, jarFile, StandardCopyOption.REPLACE_EXISTING);
        }
      }
      catch (IOException ex)
      {
        throw new RuntimeException(ex);
      }
      jars.add(jarFile);
    }
    return jars;
  }
}
