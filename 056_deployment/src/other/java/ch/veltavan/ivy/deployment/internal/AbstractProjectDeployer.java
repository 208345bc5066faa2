/*
 * Base class holding the project and target process model version for the concrete deployers. Its
 * final helpers each build a dedicated deployer for one kind of artefact (page elements, web
 * service starts, REST clients, roles, environments, global variables, web service call
 * configurations) and run it with the given monitor. Helpers that need the application take it
 * from the process model version. Subclasses decide which helpers to call and in what order.
 */
package ch.veltavan.ivy.deployment.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.deployment.restricted.NullDeploymentLogger;
import ch.veltavan.ivy.deployment.restricted.configuration.EnvironmentDeployer;
import ch.veltavan.ivy.deployment.restricted.configuration.GlobalVariablesDeployer;
import ch.veltavan.ivy.deployment.restricted.configuration.RestClientDeployer;
import ch.veltavan.ivy.deployment.restricted.configuration.WebServiceCallDeployer;
import ch.veltavan.ivy.deployment.restricted.process.PageElementDeployer;
import ch.veltavan.ivy.deployment.restricted.process.WebServiceStartDeployer;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.role.IProjectRoleConfigurationManager;
import ch.veltavan.ivy.role.RoleConfigurationDeployer;
import ch.veltavan.log.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * This class is the super class of the different deployer implementations.
 * Its main task is to provide common services for deployers.
 *
 */
public class AbstractProjectDeployer
{
  /**
   * CRLF line separator, exposed as a public constant.
   */
  public static final String NEW_LINE = "\r\n";
  public static final Logger LOGGER = Logger.getLogger(AbstractProjectDeployer.class);

  protected final IIvyProject ivyProject;
  protected final IProcessModelVersion processModelVersion;
  
  public AbstractProjectDeployer(IIvyProject ivyProject, IProcessModelVersion processModelVersion)
  {
    // Checked only when assertions are enabled; otherwise null values are stored unchecked.
    assert ivyProject != null : "Parameter ivyProject must not be null";
    assert processModelVersion != null : "Parameter processModelVersion must not be null";
    this.ivyProject = ivyProject;
    this.processModelVersion = processModelVersion;
  }
  
  protected final void deployPageElements(IProgressMonitor monitor)
  {
    new PageElementDeployer(ivyProject).deploy(monitor);
  }

  protected final void deployWebServiceProcessStarts(IProgressMonitor monitor) throws PersistencyException
  {
    new WebServiceStartDeployer(ivyProject).deploy(monitor);
  }

  protected final void deployRestClients(IProgressMonitor monitor, boolean redeploy, IDeploymentLogger deploymentLogger) throws PersistencyException, ResourceDataModelException
  {
    new RestClientDeployer(ivyProject, getApplication(), redeploy, deploymentLogger).deploy(monitor);
  }
  
  protected final void deployRoles(IProgressMonitor monitor, boolean redeploy, IDeploymentLogger deploymentLogger) throws PersistencyException, ResourceDataModelException
  {
    IProjectRoleConfigurationManager roleConfigurationManager = ivyProject.getProjectRoleConfigurationManager();
    // Roles are deployed through a static call on the project's role configuration manager rather
    // than through a deployer instance.
    RoleConfigurationDeployer.deploy(roleConfigurationManager, redeploy, deploymentLogger, monitor);
  }

  protected final void deployEnvironments(IProgressMonitor monitor, IDeploymentLogger deploymentLogger) throws PersistencyException
  {
    new EnvironmentDeployer(ivyProject).deploy(monitor, deploymentLogger);
  }

  protected final void deployGlobalVariables(IProgressMonitor monitor, boolean redeploy, IDeploymentLogger deploymentLogger)
  {
    new GlobalVariablesDeployer(ivyProject).deploy(monitor, redeploy, deploymentLogger);
  }

  protected final void deployWebServiceCallConfigurations(IProgressMonitor monitor, boolean redeploy, IDeploymentLogger deploymentLogger)
          throws PersistencyException, ResourceDataModelException
  {
    new WebServiceCallDeployer(getApplication(), ivyProject).deploy(monitor, redeploy, deploymentLogger);
  }

  /**
   * Can throw PersistencyException, which is why the REST client and web service call helpers
   * declare it.
   */
  protected final IApplication getApplication() throws PersistencyException
  {
    return processModelVersion.getApplication();
  }
  
  /**
   * Lets callers pass null for no deployment logging; a new NullDeploymentLogger is returned on
   * each such call.
   */
  protected final IDeploymentLogger ensureDeploymentLogger(IDeploymentLogger deploymentLogger)
  {
    if (deploymentLogger != null)
    {
      return deploymentLogger;
    }
    return new NullDeploymentLogger();
  }
  
  /**
   * Claims 100 ticks of the parent's task, so the parent must have begun a task that has room for
   * them. Subtask labels are prefixed with the parent's main label.
   */
  protected static SubProgressMonitor newSubMonitor100(IProgressMonitor monitor)
  {
    return new SubProgressMonitor(monitor, 100, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
  }
  
}
