/*
 * Loads every IProjectResourceDeployer from the extension point manager and returns those that
 * list a given category, highest priority first.
 */
package ch.veltavan.ivy.deployment.restricted;

import ch.veltavan.ivy.extension.IvyExtensionPointManagerFactory;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Loads {@link IProjectResourceDeployer} extensions
 */
public final class ProjectResourceDeployerExtension {

  /**
   * The arguments are swapped so that higher priorities sort first; priorities 1 and 5 come out as
   * 5, 1.
   */
  private static final Comparator<IProjectResourceDeployer> prioCompare =
          (d1, d2) -> Integer.compare(d2.priority(), d1.priority());

  private ProjectResourceDeployerExtension() {
  }

  private static List<IProjectResourceDeployer> loadAll() {
    return IvyExtensionPointManagerFactory.getIvyExtensionPointManager()
            .getExtensionsSilent(IProjectResourceDeployer.class);
  }

  /**
   * Reloads all extensions on each call and yields an empty list when no deployer lists the
   * category.
   */
  public static List<IProjectResourceDeployer> getCategory(String category) {
    return loadAll().stream()
            .filter(deployer -> deployer.categories().contains(category))
            .sorted(prioCompare)
            .collect(Collectors.toList());
  }

}
