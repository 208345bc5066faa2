package ch.veltavan.ivy.deployment.internal.auto.scanner;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.deployment.internal.auto.scanner.cluster.ClusterDeploymentFolderScanner;
import ch.veltavan.ivy.deployment.internal.auto.scanner.standard.DeploymentFolderScanner;
import ch.veltavan.ivy.deployment.restricted.auto.scanner.IDeploymentFolderScanner;
import ch.veltavan.ivy.server.restricted.EngineMode;

import com.google.inject.Provider;

import javax.inject.Inject;

/**
 * Provides access to implementation of DeploymentFolderScanner interface based on EngineMode.
 */
public class DeploymentFolderScannerProvider implements Provider<IDeploymentFolderScanner>
{
  /**
   * Set by field injection, so it is only available on instances created by the injector.
   */
  @Inject
  private DiInjector injector;

  /**
   * <p>
   * Using EngineMode to find the appropriate implementation.
   * </p>
   *
   * @return {@link IDeploymentFolderScanner} class
   * 
   */
  public IDeploymentFolderScanner get()
  {
    // Enterprise mode gets the cluster scanner, and every other engine mode gets the standard one.
    if (EngineMode.is(EngineMode.ENTERPRISE))
    {
      return injector.getInstance(ClusterDeploymentFolderScanner.class);
    }
    return injector.getInstance(DeploymentFolderScanner.class);
  }
}
