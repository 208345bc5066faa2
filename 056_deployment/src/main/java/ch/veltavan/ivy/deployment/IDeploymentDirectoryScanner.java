/*
 * Marker manager interface with no members of its own; Guice obtains its instances through
 * DeploymentDirectoryScannerProvider.
 */
package ch.veltavan.ivy.deployment;

import ch.veltavan.ivy.deployment.internal.auto.DeploymentDirectoryScannerProvider;
import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ProvidedBy;

@ProvidedBy(DeploymentDirectoryScannerProvider.class)
public interface IDeploymentDirectoryScanner extends IManager
{
  
}
