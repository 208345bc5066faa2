package ch.veltavan.ivy.deployment.restricted.auto.scanner;

import ch.veltavan.ivy.deployment.internal.auto.scanner.DeploymentFolderScannerProvider;
import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ProvidedBy;

/**
 * Scans the deployment folder and deploys everything which changes
 * 
 */
@ProvidedBy(DeploymentFolderScannerProvider.class)
public interface IDeploymentFolderScanner extends IManager
{
  /** Key of the setting that holds the deployment folder */
  String DEPLOYMENT_FOLDER = "Deployment.Directory";
}
