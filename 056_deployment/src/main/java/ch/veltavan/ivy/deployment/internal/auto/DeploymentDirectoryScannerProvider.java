/*
 * Chooses the scanner at injection time: in the designer a scanner that does nothing, otherwise
 * the directory-watching one, both obtained from the injector so their fields get injected.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.deployment.IDeploymentDirectoryScanner;

import com.google.inject.Provider;

import javax.inject.Inject;

@SuppressWarnings("restriction")
public class DeploymentDirectoryScannerProvider implements Provider<IDeploymentDirectoryScanner>
{
  @Inject
  private DiInjector injector;

  @Override
  public IDeploymentDirectoryScanner get()
  {
    if (Advisor.getAdvisor().isDesigner())
    {
      return injector.getInstance(NullDeploymentDirectoryScanner.class);
    }
    else
    {
      return injector.getInstance(DeploymentDirectoryScanner.class);
    }
  }
}
