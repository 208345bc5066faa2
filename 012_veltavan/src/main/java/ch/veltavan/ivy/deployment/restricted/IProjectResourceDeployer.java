package ch.veltavan.ivy.deployment.restricted;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;

/**
 * Handles the deployment of a specific resource type (e.g. process elements) of projects.
 * An implementation of this interface is called for every version of a project.
 *
 */
public interface IProjectResourceDeployer {
  /**
   * Called once for each process model version being deployed.
   */
  void deploy(IProcessModelVersion pmv, DeploymentContext deploymentContext);

  /**
   * Gets the priority to call this extension relative to other registered extensions (only within the same category).
   *
   * @return the priority (set to any value from {@link Priority} or create a custom one)
   */
  default int priority() {
    // NORMAL is 0, between BEFORE_RDM (5000) and AFTER_RDM (-5000).
    return Priority.NORMAL;
  }

  /**
   * Gets the categories where this extension have to be called.
   *
   * @return the categories that contain this deployer
   */
  default List<String> categories() {
    // WORKFLOW is not among the defaults, so a deployer must override this to be returned by
    // allOf(Category.WORKFLOW).
    return List.of(Category.ENGINE, Category.DESIGNER, Category.BPM);
  }

  /**
   * Typical priority set to be used
   */
  public interface Priority {
    /**
     * Should be started before the full deployment of RDM resources
     * has been done.
     */
    int BEFORE_RDM = 5000;

    /**
     * Default priority, no needs to be called before/after others
     */
    int NORMAL = 0;

    /**
     * Callback is called right after the RDM resources are fully deployed
     */
    int AFTER_RDM = -5000;
  }

  /**
   * Default Categories for the most usual deployer use cases
   */
  public interface Category {
    /**
     * For all deployers that are needed from an engine side
     */
    String ENGINE = "engine";
    /**
     * For all components that are specific for the designer
     */
    String DESIGNER = "designer";

    /**
     * For BPM execution deployments
     */
    String BPM = "bpm.exec";
    /**
     * For workflow deployments
     */
    String WORKFLOW = "workflow";
  }

  /** Helper to load the list of deployer via the extension point registry, highest priority first */
  public static List<IProjectResourceDeployer> allOf(String category) {
    // Sorted descending, so BEFORE_RDM (5000) runs before NORMAL (0) before AFTER_RDM (-5000).
    // Equal priorities keep the registry order because the sort is stable. An unknown category
    // yields an empty list.
    return IIvyExtensionPointManager.instance().getExtensions(IProjectResourceDeployer.class)
            .stream()
            .filter(deployer -> deployer.categories().contains(category))
            .sorted((d1, d2) -> Integer.compare(d2.priority(), d1.priority())).toList();
  }
}
