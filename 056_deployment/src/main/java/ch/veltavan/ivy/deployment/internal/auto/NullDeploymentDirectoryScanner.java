package ch.veltavan.ivy.deployment.internal.auto;

import ch.veltavan.ivy.deployment.IDeploymentDirectoryScanner;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Used in the Designer. start and stop do nothing, so no directory is watched and nothing is
 * auto-deployed.
 */
public class NullDeploymentDirectoryScanner implements IDeploymentDirectoryScanner
{
  @Override
  public void start(IProgressMonitor monitor)
  {
  }

  @Override
  public void stop(IProgressMonitor monitor)
  {
  }

  @Override
  public String getName()
  {
    return "NullDeploymentDirectoryScannner";
  }
}
