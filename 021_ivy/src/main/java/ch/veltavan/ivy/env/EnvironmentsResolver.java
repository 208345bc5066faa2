/*
 * Finds environment names, which are folder names starting with an underscore, returned with that
 * underscore removed. app reads the file system under the config folder's applications/appName
 * directory and returns an unordered set. project walks a project's config folder through the
 * Eclipse resource API and returns a sorted list. A missing folder yields an empty result.
 * IOException and CoreException are rethrown as RuntimeException.
 */
package ch.veltavan.ivy.env;

import ch.veltavan.ivy.config.IFileAccess;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

public class EnvironmentsResolver {

  public Set<String> app(String appName) {
    Path configFolder = IFileAccess.instance().getConfigFolder();
    var pathApps = configFolder.resolve("applications");
    var path = pathApps.resolve(appName);
    // Example: child folders "_dev", "_prod" and "shared" give {"dev", "prod"}; only direct child
    // directories are considered.
    return listDirectories(path).stream()
            .map(dir -> dir.getFileName().toString())
            .filter(name -> name.startsWith("_"))
            .map(name -> StringUtils.removeStart(name, "_"))
            .collect(Collectors.toSet());
  }

  private Set<Path> listDirectories(Path path) {
    try {
      // Returns early because Files.list throws when the path does not exist.
      if (!Files.exists(path)) {
        return Set.of();
      }
      // try-with-resources closes the directory stream that Files.list opens.
      try(var stream = Files.list(path)) {
        return stream.filter(dir -> Files.isDirectory(dir))
                .collect(Collectors.toSet());
      }
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  public List<String> project(IProject project) {
    IFolder folder = project.getFolder("config");
    if (!folder.exists()) {
      return List.of();
    }
    var envCollector = new EnvCollector();
    try {
      // Depth 1 visits the config folder itself and its direct members only.
      folder.accept(envCollector, 1, IContainer.NONE);
    } catch (CoreException ex) {
      throw new RuntimeException(ex);
    }
    // The collector's set removes duplicates, and sorting gives callers natural string order.
    return envCollector.envs.stream()
            .sorted()
            .collect(Collectors.toList());
  }

  private static final class EnvCollector implements IResourceVisitor {

    private final static String ENV_NAME_PREFIX = "_";
    private final Set<String> envs = new HashSet<>();

    @Override
    public boolean visit(IResource resource) throws CoreException {
      // Returns true for the config folder itself, whose parent is the project, so its members are
      // visited; its own name is never collected.
      if (resource.getParent() instanceof IProject) {
        return true;
      }
      // Files and other non-folder members are skipped.
      if (!(resource instanceof IFolder folder)) {
        return false;
      }
      if (folder.getName().startsWith(ENV_NAME_PREFIX)) {
        envs.add(StringUtils.removeStart(folder.getName(), ENV_NAME_PREFIX));
      }
      return true;
    }
  }

}
