/*
 * Implements the folder scanner interface with start and stop doing nothing, so callers can hold a
 * scanner that never scans.
 */
package ch.veltavan.ivy.deployment.internal.auto.scanner;

import ch.veltavan.ivy.deployment.restricted.auto.scanner.IDeploymentFolderScanner;

public class NullDeploymentFolderScanner implements IDeploymentFolderScanner
{
  @Override
  public void start()
  {}

  @Override
  public void stop()
  {}

  @Override
  public String getName()
  {
    return "NullDeploymentDirectoryScannner";
  }
}
