package ch.veltavan.ivy.deployment.restricted;

import ch.veltavan.ivy.extension.IvyExtensionPointManagerFactory;

import java.util.List;

/**
 * Helper class to resolve the {@link IValidationChecker} extension.
 */
public final class ProjectDeploymentValidationCheckExtension {

  /**
   * Static helper only; not meant to be instantiated.
   */
  private ProjectDeploymentValidationCheckExtension() {
  }

  /**
   * Get a list of all "ch.veltavan.ivy.deployment.restricted.IValidationChecker" implementations.
   *
   * @return a list of all validation checker implementations
   */
  public static List<IValidationChecker> getImplementationsFor() {
    // Asks the extension point manager on every call. Nothing is cached or filtered here.
    return IvyExtensionPointManagerFactory.getIvyExtensionPointManager()
            .getExtensionsSilent(IValidationChecker.class);
  }

}
