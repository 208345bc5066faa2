package ch.veltavan.ivy.designer.project.ui.internal.ivyarchive;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.project.IIvyProjectImporter;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Manages a UTF-8 sidecar file stored next to an archive. It holds the path of the project the
 * archive came from.
 */
public class IvyArchiveOriginalSource
{
  private static final String ORIGINAL_SOURCE = ".originSource";
  private static final Logger LOGGER = Logger.getLogger(IvyArchiveOriginalSource.class);
  
  /**
   * Try to import the project from its original source (if present and available).
   * 
   * @param monitor a monitor
   * @param ivyArchiveFile a Ivy archive file
   * @param ivyProjectManager the ivy project manager
   * 
   * @return true if project was imported from its original source 
   */
  static boolean importFromOriginalSource(IProgressMonitor monitor, Path ivyArchiveFile, IIvyProjectManager ivyProjectManager)
  {
    // A missing or unreadable sidecar yields false, so the caller handles the archive itself.
    var originSource = originalSource(ivyArchiveFile);
    if (originSource.isEmpty())
    {
      return false;
    }
    
    try
    {
      // The original folder is linked, not copied, so the workspace works on it in place.
      ivyProjectManager.importer()
              .projects(IIvyProjectImporter.ImportType.LINK, new Path[] {Path.of(originSource.get())})
              .run(monitor)
                .ivyProject();
    }
    catch (Exception ex)
    {
      // Import failures are logged and reported as false, never thrown.
      LOGGER.warn("Couldn't import project form original source: "+originSource.get(), ex);
      return false;
    }
    
    return true;
  }

  /**
   * Deletes the original source file.
   * 
   * @param ivyArchiveFile a Ivy archive file
   */
  static void deleteOriginalSourceFile(Path ivyArchiveFile)
  {
    try
    {
      PathUtils.delete(originalFile(ivyArchiveFile));
    }
    catch (IOException ex)
    {
      LOGGER.warn("Couldn't delete origin source file from workspace", ex);
    }
  }
 
  /**
   * Creates an original source file.
   * 
   * @param ivyArchiveFile a Ivy archive file
   * @param originSource
   */
  public static void createOriginalSourceFile(Path ivyArchiveFile, String originSource)
  {
    try
    {
      Path originSourceFile = originalFile(ivyArchiveFile);
      // Overwrites any existing sidecar. Write failures are only logged.
      Files.writeString(originSourceFile, originSource, StandardCharsets.UTF_8);
    }
    catch (IOException ex)
    {
      LOGGER.warn("Couldn't create origin source file in workspace: "+originSource, ex);
    }
  }
  
  static Optional<String> originalSource(Path ivyArchiveFile)
  {
    try
    {
      var originSourceFile = originalFile(ivyArchiveFile);
      var content = Files.readString(originSourceFile, StandardCharsets.UTF_8);
      return Optional.ofNullable(content);
    }
    catch (IOException ex)
    {
      LOGGER.warn("Couldn't read origin source file in workspace", ex);
    }
    return Optional.empty();
  }
  
  private static Path originalFile(Path ivyArchiveFile) throws IOException
  {
    // toRealPath resolves links and throws if the archive does not exist. For example, /ws/a.iar
    // becomes /ws/a.iar.originSource.
    return Path.of(ivyArchiveFile.toRealPath().toString() + ORIGINAL_SOURCE);
  }
}
