package ch.veltavan.ivy.deployment.invalidation;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.List;

/**
 * All implementations of this class are called on a redeployment. They will be
 * able to invalidate the model nodes and other states of the www application.
 */
public interface DeploymentInvalidation
{
  /**
   * invoked before the project gets loaded from disk.
   * 
   * @param project - the currently invalidating project
   */
  @SuppressWarnings("unused")
  default void before(ProjectModel project) {}
  
  /**
   * invoked after the current project was loaded from disk.
   * 
   * @param project - the invalidated project
   */
  @SuppressWarnings("unused")
  default void after(ProjectModel project) {}
  
  /**
   * Returns every implementation registered with the extension point manager. Both hooks default
   * to doing nothing, so an implementation overrides only the one it needs.
   */
  static List<DeploymentInvalidation> all()
  {
    return IIvyExtensionPointManager.instance().getExtensions(DeploymentInvalidation.class);
  }
}
