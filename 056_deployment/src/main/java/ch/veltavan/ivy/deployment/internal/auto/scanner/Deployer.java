/*
 * Receives each valid AutoDeployable that the folder scanner decides to deploy.
 */
package ch.veltavan.ivy.deployment.internal.auto.scanner;

import ch.veltavan.ivy.deployment.internal.auto.AutoDeployable;

public interface Deployer
{
  void deploy(AutoDeployable deployable);
}
