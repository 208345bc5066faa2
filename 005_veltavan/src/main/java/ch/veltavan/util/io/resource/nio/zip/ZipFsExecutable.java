package ch.veltavan.util.io.resource.nio.zip;

import java.nio.file.Path;

/**
 * A container for a method that will be executed on an upen zip file system.
 *
 * @param <T> return type of the executable
 */
@FunctionalInterface
public interface ZipFsExecutable<T>
{

  /**
   * Executes the final method on an open {@link ZipFsProvider}
   * 
   * @param rootDirectory the root directory of the zip file.
   * @return whatever
   */
  T execute(Path rootDirectory);
}
