package ch.veltavan.util.io.resource.nio.zip.impl;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps a static registry of one shared provider per Path key. Paths are compared as given, so a
 * relative and an absolute path to the same zip get separate entries.
 */
public final class ZipFsImpl
{
  /** only one filesystem per zip location is allowed! */
  private static final Map<Path, ZipFsSharedProvider> FILE_SYSTEMS = new ConcurrentHashMap<>();

  /**
   * Get a {@link ZipFsProviderImpl} backed by the {@link ZipFsSharedProvider} of the zip file.
   * 
   * @param zipPath of the zip file
   * @return provider
   */
  public static synchronized ZipFsProviderImpl of(Path zipPath)
  {
    return of(zipPath, true);
  }

  /**
   * Get a {@link ZipFsProviderImpl} backed by the {@link ZipFsSharedProvider} of the zip file.
   * 
   * @param zipPath of the zip file
   * @param readOnly permissions
   * @return provider
   */
  public static synchronized ZipFsProviderImpl of(Path zipPath, boolean readOnly)
  {
    // Creating a shared provider computes its URI, which can throw UncheckedIOException if the
    // real path cannot be resolved.
    var sharedProvider = FILE_SYSTEMS.computeIfAbsent(zipPath, ZipFsSharedProvider::new);
    return new ZipFsProviderImpl(sharedProvider, readOnly);
  }

  public static synchronized void shutdown()
  {
    FILE_SYSTEMS.values().forEach(ZipFsSharedProvider::closeFileSystemQuietly);
    // After clearing, the next of() call creates a fresh shared provider for each zip.
    FILE_SYSTEMS.clear();
  }

  /**
   * Remove shared provider from map.
   * 
   * @param zipPath of the zip file, whose provider should be removed
   */
  public static synchronized void remove(Path zipPath)
  {
    // Called by the shared provider when its last view has closed.
    FILE_SYSTEMS.remove(zipPath);
  }

}
