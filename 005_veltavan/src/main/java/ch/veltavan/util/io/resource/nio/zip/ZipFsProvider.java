package ch.veltavan.util.io.resource.nio.zip;

import java.nio.file.FileSystem;
import java.nio.file.Path;

/**
 * View of a file system to avoid that multiple instances use the same file system.
 */
public interface ZipFsProvider extends AutoCloseable
{

  /**
   * A path to the root directory of the zip file.
   * 
   * <p>
   * The returned path must not be cached in your application, but used where needed.
   * Otherwise, the lock of the zip file will only be released by the OS
   * when your application exits.
   * </p>
   * 
   * @return the current instance of a root directory (with a still open {@link FileSystem})
   */
  Path rootPath();

  /**
   * Get a path of the current provider.
   * 
   * @param rootRelativePath path within the provided file system
   * @return the current instance of a path (with a still open {@link FileSystem})
   */
  Path path(String rootRelativePath);

  /**
   * Get an open zip file system instance.
   * 
   * @return currently open zip file system
   */
  FileSystem fileSystem();
  
  /**
   * Executes a function in the (open) zip file system.
   * 
   * @param <T>
   * @param fn
   * @return whatever
   */
  <T> T execute(ZipFsExecutable<T> fn);

  /**
   * Redeclared without a throws clause, so try-with-resources needs no checked-exception handling.
   * Later calls on this view throw IllegalStateException. The shared file system closes only when
   * its last view closes.
   */
  @Override
  void close();

}
