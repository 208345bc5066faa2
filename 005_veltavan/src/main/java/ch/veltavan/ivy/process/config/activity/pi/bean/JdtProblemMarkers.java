package ch.veltavan.ivy.process.config.activity.pi.bean;

import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.JavaConfigurationNavigationUtil;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Resolves problems reported by Eclipse JDT for a given java type.
 */
public class JdtProblemMarkers
{
  /**
   * NONE has a null source and empty lists. Callers must read src only when a list is non-empty.
   */
  public record JdtMarkers(IResource src, List<String> errors, List<String> warnings) {
    private static final JdtMarkers NONE = new JdtMarkers(null, List.of(), List.of());
  };

  private static final Logger LOGGER = Logger.getLogger(JdtProblemMarkers.class);

  /**
   * Resolves problems defined in the source of a java type, by looking up the source file
   * which contains the java type and reading all markers listed for said file.
   *
   * @param javaType the type whose source file markers are resolved
   * @return the markers on the source file {@link IResource}
   */
  public static JdtMarkers resolve(Class<?> javaType)
  {
    // Every failure, including Errors, is logged and mapped to NONE, so marker lookup never breaks
    // validation.
    try
    {
      var resource = JavaConfigurationNavigationUtil.getResourceOfClass(javaType);
      // Classes without a workspace resource, such as library classes, have no markers.
      if (resource == null)
      {
        return JdtMarkers.NONE;
      }

      var srcMatch = findSrcFile(javaType, resource.getProject());
      if (srcMatch.isEmpty())
      {
        return JdtMarkers.NONE;
      }
      var srcFile = srcMatch.get();

      // Includes subtypes of the JDT problem marker type found on the file itself.
      var markers = srcFile.findMarkers("org.eclipse.jdt.core.problem", true, IResource.DEPTH_ONE);
      var errors = find(markers, IMarker.SEVERITY_ERROR);
      var warnings = find(markers, IMarker.SEVERITY_WARNING);
      return new JdtMarkers(srcFile, errors, warnings);
    }
    catch(Throwable ex)
    {
      LOGGER.warn("Failed to report JDT problems for type " + javaType, ex);
      return JdtMarkers.NONE;
    }
  }

  private static Optional<IFile> findSrcFile(Class<?> javaType, IProject project) throws CoreException
  {
    // For example, "a.b.Bean" becomes "a/b/Bean.java", relative to each source folder.
    var javaName = javaType.getName().replace(".", "/")+".java";
    var javaConf = IJavaConfiguration.of(project);
    // Source folders are searched in configured order, and the first existing file wins.
    for (var src : javaConf.getSourceFolders())
    {
      var file = src.getFile(javaName);
      if (file.exists())
      {
        return Optional.of(file);
      }
    }
    return Optional.empty();
  }

  private static List<String> find(IMarker[] markers, int severity)
  {
    List<String> messages = new ArrayList<>();
    for (var m : markers)
    {
      try
      {
        // Objects.equals with the boxed severity excludes markers that have no severity attribute.
        if (Objects.equals(m.getAttribute(IMarker.SEVERITY), severity))
        {
          messages.add((String)m.getAttribute(IMarker.MESSAGE));
        }
      }
      catch(CoreException ex) {
        // markers that cannot be read are skipped
      }
    }
    return messages;
  }
}
