/*
 * Watches a deployment directory and hands each reported marker file to an AutoProjectDeployer.
 * start binds the "Deployment.Directory" system property, default "deploy", to a callback that
 * stops any running ScannerThread and starts a new one. A listener restarts the thread when an
 * application is created or deleted. The thread field is shared by the callback, stop and the
 * listener, and is guarded by this object's monitor. fileExisting and fileCreated run the
 * deployment on the calling thread.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.property.restricted.SystemPropertyStringValue;
import ch.veltavan.ivy.deployment.IDeploymentDirectoryScanner;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.log.Logger;

import java.nio.file.Path;
import java.util.List;

import javax.inject.Inject;

@SuppressWarnings("restriction")
public class DeploymentDirectoryScanner implements IDeploymentDirectoryScanner
{
  private static final Logger LOGGER = Logger.getPackageLogger(DeploymentDirectoryScanner.class);
  @Inject
  private IApplicationConfigurationManager applicationConfigurationManager;
  @Inject
  private ISecurityManager securityManager;
  
  /**
   * Kept in a field so that the same listener object is removed again in stop.
   */
  private ApplicationListener applicationListener = new ApplicationListener();

  private ScannerThread thread;

  @Override
  public void start()
  {
    SystemPropertyStringValue.build("Deployment.Directory").withDefaultValue("deploy").toValue().bindTo(this::setDeploymentDirectory);
    applicationConfigurationManager.addApplicationConfigurationListener(applicationListener);
  }

  @Override
  public void stop()
  {
    // The listener is removed before the thread is stopped, so later application events no longer
    // reach this scanner.
    applicationConfigurationManager.removeApplicationConfigurationListener(applicationListener);
    synchronized(this)
    {
      if (thread != null)
      {
        thread.stop();
      }
    }
  }

  private synchronized void setDeploymentDirectory(String deploymentDirectory)
  {
    synchronized(this)
    {
      if(thread != null)
      {
        thread.stop();
      }
      // The old thread is stopped before the new one starts, so one scanner thread runs per
      // directory value.
      thread = new ScannerThread(this, deploymentDirectory);
      thread.start();
    }
  }
  
  void fileExisting(String applicationName, Path existingFile)
  {
    handleFile(applicationName, existingFile);
  }
  
  void fileCreated(String applicationName, Path createdFile)
  {
    handleFile(applicationName, createdFile);
  }
  
  private void handleFile(String applicationName, Path file)
  {
    LOGGER.debug("DeploymentDirectoryScanner handles file ''{0}''", file);
    Deployable deployable = Deployable.createWithMarkerFile(file);
    // Files not ending in .doDeploy, or whose project file is missing or has an unsupported
    // extension, are silently ignored.
    if(deployable.isValid())
    {
      IApplication application = getApplication(applicationName);
      new AutoProjectDeployer(application, deployable).deploy();
    }
  }

  private IApplication getApplication(String applicationName)
  {
    return applicationConfigurationManager.findApplication(applicationName);
  }
  
  @Override
  public String getName()
  {
    return DeploymentDirectoryScanner.class.getSimpleName();
  }

  List<IApplication> getApplications()
  {
    return applicationConfigurationManager.getApplications();
  }

  public ISecurityManager getSecurityManager()
  {
    return securityManager;
  }
  
  private class ApplicationListener implements IApplicationConfigurationListener
  {
    @Override
    public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
    {
      // Only creation or deletion of an application triggers a restart; other configuration
      // changes are ignored.
      if ((event.getObjectKind() == IApplication.class) && 
              ((event.getKind() == ModificationKind.CREATED) ||
              (event.getKind() == ModificationKind.DELETED))
              )
      {
        // Locks the outer instance, the same monitor used by stop and setDeploymentDirectory.
        synchronized(DeploymentDirectoryScanner.this)
        {
          if (thread != null)
          {
            thread.restart();
          }
        }
      }
    }
  }
}
