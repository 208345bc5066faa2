package ch.veltavan.ivy.deployment.deployer;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.Comparator;
import java.util.List;

/**
 * A project deployer can deploy a part of a project.
 * <p>
 * The priority defines if the deployer is executed before or after a specific deployer.
 */
public interface ProjectDeployer {

  void deploy(ProjectDeployerContext ctx);

  int priority();

  static List<ProjectDeployer> all() {
    // Ascending priority, so a lower value runs earlier. The sort is stable, so equal priorities
    // keep the extension manager's order.
    return IIvyExtensionPointManager.instance().getExtensions(ProjectDeployer.class).stream()
            .sorted(Comparator.comparing(ProjectDeployer::priority))
            .toList();
  }
}
