/*
 * Static factory for the two deployment manager kinds: the server-to-server manager is constructed
 * directly, while the designer-to-designer one is taken from the global injector so its
 * dependencies are injected.
 */
package ch.veltavan.ivy.deployment.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.deployment.internal.DesignerToDesignerDeploymentManager;
import ch.veltavan.ivy.deployment.internal.ServerToServerDeploymentManager;

public class DeploymentManagerFactory
{
  public static IServerToServerDeploymentManager createServerToServerDeploymentManager()
  {
    return new ServerToServerDeploymentManager();
  }

  public static IDesignerToDesignerDeploymentManager createDesignerToDesignerDeploymentManager()
  {
    return DiCore.getGlobalInjector().getInstance(DesignerToDesignerDeploymentManager.class);
  }
}
