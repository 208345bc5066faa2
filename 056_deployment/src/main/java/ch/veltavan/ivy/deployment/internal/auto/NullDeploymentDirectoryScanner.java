/*
 * Scanner used in the designer; start and stop do nothing, so no directory is watched.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import ch.veltavan.ivy.deployment.IDeploymentDirectoryScanner;

public class NullDeploymentDirectoryScanner implements IDeploymentDirectoryScanner
{
  @Override
  public void start()
  {
  }

  @Override
  public void stop()
  {
  }

  @Override
  public String getName()
  {
    return "NullDeploymentDirectoryScannner";
  }
}
