package ch.veltavan.util.io.resource.nio.zip;

import ch.veltavan.util.io.resource.nio.zip.impl.ZipFsImpl;
import ch.veltavan.util.io.resource.nio.zip.impl.ZipFsProviderImpl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Helper to easily work with zip files in {@link FileSystem}.
 * 
 * <p>
 * Within a <b>short-time-livecycle</b> (i.e. only one method in the stack), zip files can easily be
 * worked with using the
 * <code>
 * URI uri = ZipFs.toUri(zipFileLocation);<br>
 * Map&lt;String, String> env = Map.of();<br>
 * try (FileSystem zipFs = FileSystems.newFileSystem(uri, env)) {<br>
 *  //work with zipFs<br>
 * }<br>
 * </code>
 * </p>
 * 
 * <p>
 * Within a <b>longer-time-livecycle</b> (i.e. longer that one method in the stack) the
 * FileSystems API of the JDK is quite developer unfriendly, especially because of Windows 
 * ClassLoader issues (<i>'file is locked by other process'</i>). 
 * If you need to work in your tooling with FileSystems over a longer time frame, use this
 * highlevel API:
 * <code>
 * try (ZipFsProvider provider = ZipFs.open(pathToZipFile))<br>
 * {<br>
 *  Path path = provider.path("my/file.txt");<br>
 *  if (Files.isReadable(path))<br>
 *  {<br>
 *   doSomethingWith(path);<br>
 *  }<br>
 * }<br>
 * </code>
 */
public interface ZipFs
{
  /** name of zip schema */
  String SCHEME = "jar";

  /**
   * Open a {@link ZipFsProvider} of a zip file.
   * 
   * <p>
   * The zip file is only locked (e.g. on a Windows system) when you use it.
   * If you call {@link ZipFsProvider#close()}, the file will be unlocked again.
   * </p>
   * <p>
   * The zip file is only locked temporarily on method calls and there is only one only one file system 
   * per location.
   * <p>
   * 
   * @param zipFile
   * @return a {@link ZipFsProvider} for this existing zip file
   */
  static ZipFsProvider open(Path zipFile)
  {
    // Defaults to read-only, so the first caller decides the access mode for every later user of
    // the same zip.
    return open(zipFile, true);
  }

  /**
   * Open a {@link ZipFsProvider} of a zip file.
   * 
   * <p>
   * The zip file is only locked (e.g. on a Windows system) when you use it.
   * If you call {@link ZipFsProvider#close()}, the file will be unlocked again.
   * </p>
   * <p>
   * The zip file is only locked temporarily on method calls and there is only one only one file system 
   * per location. Changing the readOnly parameter after the file system has been created has no effect.
   * It will always stay in the first created access mode - warnings will be logged.
   * <p>
   * 
   * @param zipFile
   * @param readOnly
   * @return a {@link ZipFsProvider} for this existing zip file
   */
  static ZipFsProvider open(Path zipFile, boolean readOnly)
  {
    return ZipFsImpl.of(zipFile, readOnly);
  }
  
  /**
   * Creates a zipfile and returns uppon completion
   * 
   * @param zipFile
   * @see #create(Path)
   * @throws UncheckedIOException if the zip file can not be created
   */
  static void create(Path zipFile)
  {
    create(zipFile, true);
  }

  /**
   * Creates a zipfile and returns uppon completion
   * 
   * @param zipFile
   * @param readOnly
   * @see #createAndOpen(Path)
   * @throws UncheckedIOException if the zip file can not be created
   */
  static void create(Path zipFile, boolean readOnly)
  {
    // The provider is closed right after creation. If no other view uses this zip, the shared file
    // system is closed and deregistered, leaving only the new file on disk.
    try(var provider = ZipFsImpl.of(zipFile, readOnly))
    {
      // Fails with UncheckedIOException if the zip file already exists.
      provider.createAndOpenZipFileSystem();
    }
  }

  /**
   * Creates a zipfile and provides it with a {@link ZipFsProvider}
   * 
   * @param zipFile
   * @see #createAndOpen(Path)
   * @throws UncheckedIOException if the zip file can not be created
   */
  static ZipFsProvider createAndOpen(Path zipFile)
  {
    return createAndOpen(zipFile, true);
  }
  
  /**
   * Creates a zipfile and provides it with a {@link ZipFsProvider}
   * 
   * @param zipFile
   * @param readOnly
   * @see #createAndOpen(Path)
   * @throws UncheckedIOException if the zip file can not be created
   */
  static ZipFsProvider createAndOpen(Path zipFile, boolean readOnly)
  {
    // The returned provider is still open and registered with the shared file system, so the
    // caller must close it.
    var provider = ZipFsImpl.of(zipFile, readOnly);
    provider.createAndOpenZipFileSystem();
    return provider;
  }
  
  /**
   * Opens a zip file, executes the {@link ZipFsExecutable} and closes it automatically.
   * 
   * @param <T>
   * @param zipFile
   * @param executable
   * @return the result of the executable
   */
  static <T> T executeInZipFs(Path zipFile, ZipFsExecutable<T> executable)
  {
    // The zip is opened read-only and released when the executable returns or throws.
    try(var fs = open(zipFile))
    {
      // The root path belongs to a provider that is closed on return, so it must not escape the
      // executable.
      return executable.execute(fs.rootPath());
    }
  }

  /**
   * Shutdown ZipFs.
   */
  static void shutdown()
  {
    ZipFsImpl.shutdown();
  }
  
  /**
   * Checks if a path is contained in a ZipFS.
   * 
   * @param path
   * @return true, if this path is located in a ZipFS
   */
  static boolean isZipPath(Path path)
  {
    var fileSystem = path.getFileSystem();
    // A path of the default file system returns false. Only file systems whose provider reports
    // the "jar" scheme count.
    return SCHEME.equals(fileSystem.provider().getScheme());
  }
  
  /**
   * Converts a zip file path to a {@link FileSystem} uri.
   * 
   * @param zipFile
   * @return uri for the passed zip file
   * @see FileSystems#newFileSystem(URI, java.util.Map)
   */
  static URI toUri(Path zipFile)
  {
    // The real path is resolved only for an existing file, since toRealPath fails otherwise. The
    // URI of a file that does not exist yet is built from the path as given, so it may differ from
    // the URI built once the file exists.
    if (Files.exists(zipFile))
    {
      try
      {
        zipFile = zipFile.toRealPath();
      }
      catch (IOException ex)
      {
        throw new UncheckedIOException(ex);
      }
    }
    return URI.create(SCHEME + ":" + zipFile.toUri());
  }

}
