package ch.veltavan.util.io.generate;

/**
 * Allows access to writing, creating or deleting source file during generating.
 *
 * <p>This interface uses {@link String} as resource path and not a {@link java.net.URI}
 * or any *.java file representation. This is, because the target file system
 * is *not* necessarily the file system but is a virtual one with varying implementations:<br>
 * <p>
 * Implementations will persist the generation content back to:
 * <li>the disk for resources in IvyDesigner
 * <li>an exchangeable module structure for runtime
 *
 */
public interface SourceWriter
{

  /**
   * Persists the content to the target resource
   *
   * @param relativePath useful for IDE
   * @param content the source to persist
   */
  void write(String relativePath, String content);

  /**
   * Checks if a source exists on target file structure related to this generator run.
   * <p>
   * If on local disk storage, this may not need to be the same path as the default
   * working folder for *.java.
   *
   * @param relativePath useful for IDE
   * @return true if a source file persists at this path
   */
  boolean exists(String relativePath);

  /**
   * Deletes the resource from the relative path related to the generator
   *
   * @param relativePath to remove
   */
  void delete(String relativePath);
}
