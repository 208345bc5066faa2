/*
 * Extension point with three optional hooks, each a no-op unless overridden and each given a
 * process model version; all() returns every registered implementation.
 */
package ch.veltavan.ivy.deployment.invalidation;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;

public interface DeploymentInvalidation
{
  default void before(IProcessModelVersion pmv)
  {
    // optional
  }

  default void after(IProcessModelVersion pmv)
  {
    // optional
  }

  default void afterDesigner(IProcessModelVersion pmv)
  {
    // optional
  }

  static List<DeploymentInvalidation> all()
  {
    return IIvyExtensionPointManager.instance().getExtensions(DeploymentInvalidation.class);
  }
}
