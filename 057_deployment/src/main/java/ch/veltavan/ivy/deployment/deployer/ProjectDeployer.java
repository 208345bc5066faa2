/*
 * Extension point for deployers that run against one project; allOf keeps the registered
 * extensions whose categories include the given one and sorts them by ascending priority, so lower
 * numbers run first.
 */
package ch.veltavan.ivy.deployment.deployer;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

public interface ProjectDeployer
{
  void deploy(ProjectDeployerContext ctx);

  int priority();

  /**
   * A deployer that does not override this belongs to all three categories.
   */
  default Set<Category> categories()
  {
    return Set.of(Category.ENGINE, Category.DESIGNER, Category.BPM);
  }

  static List<ProjectDeployer> allOf(Category category)
  {
    return IIvyExtensionPointManager.instance().getExtensions(ProjectDeployer.class).stream()
            .filter(deployer -> deployer.categories().contains(category))
            .sorted(Comparator.comparing(ProjectDeployer::priority))
            .toList();
  }

  enum Category
  {
    ENGINE,
    DESIGNER,
    BPM;
  }
}
