/*
 * Three strategies that copy a library into a jar cache, each returning null when the given path
 * is not its kind of input. The caller passes a function that maps the library path to the target
 * cache file. `AbsoluteFileCache` copies a jar that exists on the file system. `RelativeFileCache`
 * copies a jar held inside the project. `BinDirectoryCache` packs a project folder whose last
 * segment has no dot into a new jar. Each strategy skips the copy when the cached file's timestamp
 * already matches, and `AbsoluteFileCache` also compares the size; after copying, the strategy
 * sets the cached file to that timestamp so the next sync finds it current.
 */
package ch.veltavan.ivy.java.restricted;

import ch.veltavan.io.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Copies a non local file to the jar cache
 */
interface FileCache
{
  String JAR_EXTENSION = "jar";

  /**
   * Order matters: `JarCache` tries these in list order and stops at the first non-null result.
   */
  List<FileCache> CREATORS = List.of(new AbsoluteFileCache(), new RelativeFileCache(), new BinDirectoryCache());

  /**
   * Returns the synced cache file, or null when this strategy does not handle the path, so another
   * one can be tried.
   */
  File sync(IProject project, IPath path, Function<IPath, File> cacheFileCreator) throws IOException;

  /**
   * Copies external files via absolut or relative path to the cache
   */
  class AbsoluteFileCache implements FileCache
  {
    @Override
    public File sync(IProject project, IPath path, Function<IPath, File> cacheFileCreator) throws IOException
    {
      // Only paths that exist as files on the local file system qualify here; anything else is
      // left to the later strategies.
      if (path.toFile().exists())
      {
        var absolutePath = path.makeAbsolute();
        var originalFile = absolutePath.toFile();

        if (originalFile.exists() && JAR_EXTENSION.equalsIgnoreCase(PathUtils.toExtension(originalFile.toPath())))
        {
          var cachedFile = cacheFileCreator.apply(absolutePath);
          // A missing cached file reports length 0 and lastModified 0, so it almost always counts
          // as different and gets copied.
          var notSame = originalFile.length() != cachedFile.length() ||
                        originalFile.lastModified() != cachedFile.lastModified();

          if (notSame)
          {
            // `COPY_ATTRIBUTES` carries over the modification time, which is what lets the
            // comparison above skip the copy on the next sync.
            Files.copy(originalFile.toPath(), cachedFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
          }
          return cachedFile;
        }
      }
      return null;
    }
  }

  /**
   * Copies internal files to the cache
   */
  class RelativeFileCache implements FileCache
  {
    @Override
    public File sync(IProject project, IPath path, Function<IPath, File> cacheFileCreator) throws IOException
    {
      // The leading segment is dropped and the rest is resolved inside the project, e.g.
      // "/p/lib/a.jar" becomes "lib/a.jar".
      var originalFile = project.getFile(path.removeFirstSegments(1));

      if (originalFile.exists() && JAR_EXTENSION.equalsIgnoreCase(originalFile.getFileExtension()))
      {
        var cachedFile = cacheFileCreator.apply(path);
        // Only the timestamp is compared; `copyFile` makes them equal after a copy.
        var notSame = originalFile.getLocalTimeStamp() != cachedFile.lastModified();
        if (notSame)
        {
          copyFile(originalFile, cachedFile);
        }
        return cachedFile;
      }
      return null;
    }

    private static void copyFile(IFile originalFile, File cachedFile) throws IOException
    {
      try (var fos = new FileOutputStream(cachedFile);
              var is = originalFile.getContents())
      {
        is.transferTo(fos);
      }
      catch (CoreException ex)
      {
        throw new IOException(ex);
      }
      // The timestamp is set once the stream is closed, so that writing the content cannot leave a
      // newer time behind.
      cachedFile.setLastModified(originalFile.getLocalTimeStamp());
    }
  }

  /**
   * Packs a project class folder into a jar in the cache
   */
  class BinDirectoryCache implements FileCache
  {
    @Override
    public File sync(IProject project, IPath path, Function<IPath, File> cacheFileCreator) throws IOException
    {
      var originalDir = project.getFolder(path.removeFirstSegments(1));

      // A last segment without a dot is taken as a class folder, e.g. "/p/bin"; "/p/lib/a.jar" is
      // left to the other strategies.
      if (originalDir.exists() && !path.lastSegment().contains("."))
      {
        var cachedFile = cacheFileCreator.apply(path);
        // The newest timestamp anywhere in the tree is used, so a change to any single class file
        // triggers a rebuild.
        var latestStamp = latestTimeStamp(originalDir);
        var notSame = !cachedFile.exists() || latestStamp != cachedFile.lastModified();

        if (notSame)
        {
          // With "create" the zip file system opens an existing jar as it is, so the old jar is
          // deleted first; otherwise entries for removed classes would stay in it.
          Files.deleteIfExists(cachedFile.toPath());
          copyToJAR(originalDir, cachedFile);
          // Set only after `copyToJAR` has closed the zip file system, which is when the jar is
          // written out.
          cachedFile.setLastModified(latestStamp);
        }
        return cachedFile;
      }
      return null;
    }

    /**
     * Failures are logged, not thrown; a failed jar is deleted and rebuilt at the next sync.
     */
    private static void copyToJAR(IFolder classes, File jar)
    {
      var options = Map.of("create", Boolean.TRUE.toString());
      var zipUri = URI.create("jar:" + jar.toURI());
      try (var zipFs = FileSystems.newFileSystem(zipUri, options))
      {
        IPath dirPath = classes.getProjectRelativePath();
        classes.accept(resource -> {
          // The path is relative to the packed folder, so the folder itself yields "" and the
          // check below skips creating a root entry.
          String inDir = resource.getProjectRelativePath().makeRelativeTo(dirPath).toString();
          var zipPath = zipFs.getPath(inDir);
          if (resource instanceof IFolder && inDir.length() > 0)
          {
            // The visitor reaches a folder before its members, so each directory entry exists
            // before its files are copied into it.
            copyDir(zipPath, jar);
          }
          if (resource instanceof IFile file)
          {
            copyFile(file, zipPath, jar);
          }
          // Returning true makes the visitor descend into subfolders.
          return true;
        });
      }
      catch (CoreException | IOException ex)
      {
        JarCache.LOGGER.error("Failed to cache directory: " + classes, ex);
        jar.delete();
      }
    }

    private static long latestTimeStamp(IFolder folder) throws IOException
    {
      // A one-element array lets the lambda update the running maximum.
      var latest = new long[] {folder.getLocalTimeStamp()};
      try
      {
        folder.accept(resource -> {
          latest[0] = Math.max(latest[0], resource.getLocalTimeStamp());
          return true;
        });
      }
      catch (CoreException ex)
      {
        throw new IOException(ex);
      }
      return latest[0];
    }

    private static void copyDir(Path zipPath, File jar)
    {
      try
      {
        // Fails when the directory already exists; the error is logged and packing continues.
        Files.createDirectory(zipPath);
      }
      catch (IOException ex)
      {
        JarCache.LOGGER.error("Failed to cache directory '" + zipPath + "' in '" + jar + "'");
      }
    }

    private static void copyFile(IFile file, Path zipPath, File jar) throws CoreException
    {
      try
      {
        try (var is = file.getContents())
        {
          // REPLACE_EXISTING overwrites an entry that already exists in the jar.
          Files.copy(is, zipPath, StandardCopyOption.REPLACE_EXISTING);
        }
      }
      catch (IOException ex)
      {
        JarCache.LOGGER.error("Failed to cache file '" + file + "' in '" + jar + "'");
      }
    }
  }
}
