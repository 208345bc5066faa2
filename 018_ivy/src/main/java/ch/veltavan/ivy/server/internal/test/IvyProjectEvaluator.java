/*
 * Collects the Ivy projects on the JVM class path. Each entry is either an .iar archive, taken as
 * is, or a path whose nearest ancestor directory has a .project file naming the Ivy project
 * nature. Results per directory are cached for one scan, so entries sharing a parent read its
 * .project only once, and duplicate projects are removed.
 */
package ch.veltavan.ivy.server.internal.test;

import ch.veltavan.io.PathUtils;
import ch.veltavan.util.IvyRuntimeException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

class IvyProjectEvaluator
{
  private Map<Path, Boolean> analyzedPathes = new HashMap<>();

  static List<Path> getIvyProjects()
  {
    return new IvyProjectEvaluator().getProjects();
  }

  private List<Path> getProjects()
  {
    String cp = System.getProperty("java.class.path");
    String[] javaClassPath = cp.split(File.pathSeparator);
    return Arrays.stream(javaClassPath)
            .map(this::getIvyProject)
            .filter(Objects::nonNull)
            .distinct()
            .collect(Collectors.toList());
  }
  
  private Path getIvyProject(String entry)
  {
    Path path = Paths.get(entry);
    if ("iar".equals(PathUtils.toExtension(path)))
    {
      return path;
    }
    
    // Walks from the entry itself up to the root, e.g. a/b/bin/classes checks classes, bin, b and
    // a; entries with no match yield null and are filtered out.
    while (path != null)
    {
      if (isIvyProjectDirectory(path))
      {
        return path;
      }
      path = path.getParent();
    }
    return null;
  }
  
  private boolean isIvyProjectDirectory(Path path)
  {
    return analyzedPathes.computeIfAbsent(path, IvyProjectEvaluator::computeIsIvyProjectDirectory);
  }
  
  private static boolean computeIsIvyProjectDirectory(Path path)
  {
    try
    {
      if (!Files.isDirectory(path))
      {
        return false;
      }
      
      Path project = path.resolve(".project");
      if (!Files.isRegularFile(project))
      {
        return false;
      }
      
      String content = Files.readString(project, StandardCharsets.UTF_8);
      return content.contains("ch.veltavan.ivy.project.IvyProjectNature");
    }
    catch (IOException ex)
    {
      // An unreadable .project aborts the whole scan instead of skipping the entry.
      throw new IvyRuntimeException("Could not read .project file", ex);
    }
  }
}
