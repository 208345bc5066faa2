/*
 * Runs the project's test-user synchronization with the server only when the project-specific
 * preference SYNC_TEST_USERS, under the project preferences qualifier, holds a true value;
 * otherwise it does nothing.
 */
package ch.veltavan.ivy.deployment.restricted.configuration;

import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.apache.commons.lang.BooleanUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

@SuppressWarnings("restriction")
public class TestUserSynchronizer 
{
  private IIvyProject project;
  
  public TestUserSynchronizer(IIvyProject project)
  {
    this.project = project;
  }
  
  public void synchronize(IProgressMonitor monitor, IDeploymentLogger deploymentLogger) throws ResourceDataModelException
  {
    if (!shouldSynchronizeTestUsers())
    {
      return;
    }
    
    project.getProjectUserConfigurationManager().synchronizeWithServer(monitor, deploymentLogger);
  }

  private boolean shouldSynchronizeTestUsers()
  {
    IEclipsePreferences projectPrefs = project.getIvyProjectSpecificPreferences();
    // The preference key is the string form of the qualified name, not the bare local name.
    String preferenceName = new QualifiedName("ch.veltavan.ivy.project.preferences", "SYNC_TEST_USERS").toString();
    String value = projectPrefs.get(preferenceName, null);
    // "true", "on" and "yes" in any case give true; null (an unset key) and any other text give
    // false.
    return BooleanUtils.toBoolean(value);
  }
}
