/*
 * Extension point whose implementations check a process model version and run against it while
 * reporting to a deploy log; all() returns every registered implementation.
 */
package ch.veltavan.ivy.deployment.modifier;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;

public interface DeploymentModifer
{
  void check(IProcessModelVersion pmv);

  void run(IProcessModelVersion pmv, DeployLog log);

  static List<DeploymentModifer> all()
  {
    return IIvyExtensionPointManager.instance().getExtensions(DeploymentModifer.class);
  }

}
