/*
 * Warns when a project's database, web service or global variable configurations name an
 * environment that the deployment target does not know. The known set is rebuilt for each of the
 * three checks. It holds the target application's environments plus those of every process model
 * version's project in the project's own application. Each unknown environment name yields one
 * WARNING issue per configuration that uses it, added to the validation context. The three checks
 * share a three-unit progress task.
 */
package ch.veltavan.ivy.deployment.internal.validation;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.application.restricted.IGlobalVariable;
import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.database.IExternalDatabaseDefaultConfiguration;
import ch.veltavan.ivy.deployment.restricted.AbstractValidationChecker;
import ch.veltavan.ivy.deployment.restricted.IProjectDeploymentValidationIssue;
import ch.veltavan.ivy.deployment.restricted.IValidationContext;
import ch.veltavan.ivy.deployment.restricted.ProjectDeploymentValidationIssueSeverity;
import ch.veltavan.ivy.deployment.restricted.ValidationIssue;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceEnvironmentConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Has no fields, so each check works only on its parameters and the context.
 */
public class EnvironmentExistenceCheck extends AbstractValidationChecker
{
  public EnvironmentExistenceCheck()
  {
    super("environment.check",
          "Check environments",
          "Checks whether all environments that are used in configurations do exist");
  }

  @Override
  public void execute(IProject projectToDeploy, IValidationContext context, IProgressMonitor progressMonitor) throws ResourceDataModelException
  {
    try
    {
      // Resolved once and passed to all three checks.
      IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(projectToDeploy);
      // Three units, one per check. The same monitor is also passed into the checks, which hand it
      // to project lookups.
      progressMonitor.beginTask("Check environment existence", 3);
      checkDatabaseConfigurations(ivyProject, context, progressMonitor);
      // worked is called after only the first two checks, so the third unit is covered by the call
      // to done.
      progressMonitor.worked(1);
      checkWebserviceConfigurations(ivyProject, context, progressMonitor);
      progressMonitor.worked(1);
      checkGlobalVariableConfigurations(ivyProject, context, progressMonitor);
    }
    finally
    {
      // Placed in finally so the task is closed even if a check throws ResourceDataModelException
      // or PersistencyException.
      progressMonitor.done();
    }
  }

  private void checkGlobalVariableConfigurations(IIvyProject projectToDeploy,
          IValidationContext context, IProgressMonitor progressMonitor)
          throws PersistencyException
  {
    // Configurations are looked up using the fully qualified IGlobalVariable class name as their
    // type key.
    Set<IConfiguration> globalVariables = projectToDeploy.getProjectConfigurationManager().findConfigurations(IGlobalVariable.class.getName());
    Set<String> environments = getEnvironments(projectToDeploy, context, progressMonitor);
    for (IConfiguration globalVariableConfig : globalVariables)
    {
      // Per-environment values are stored under "environments", and only their keys, the
      // environment names, are compared.
      Anything envAnything = globalVariableConfig.getAsAnything(null).get("environments");
      for (String environment : envAnything.keys())
      {
        // Example: with known environments Dev and Prod, a global variable configured for Dev and
        // Test yields one warning, for Test.
        if (!environments.contains(environment))
        {
          IProjectDeploymentValidationIssue issue = 
                  new ValidationIssue("environment.not.resolved",
                                      "Environment ''{0}'' does not exist for global variable ''{1}'",
                                      "The procject does not contain the environment ''{0}'', but the global variable ''{1}'' does.",
                                      "Ensure that the environment is either set in one of the required libraries, add it in this project or remove the configuration from this project",
                                      ProjectDeploymentValidationIssueSeverity.WARNING,
                                      environment, globalVariableConfig.getName());
          context.addAndReportValidationIssue(issue);
        }
      }
    }
  }

  private void checkWebserviceConfigurations(IIvyProject projectToDeploy, IValidationContext context, IProgressMonitor progressMonitor) throws ResourceDataModelException, PersistencyException
  {
    Set<String> environments = getEnvironments(projectToDeploy, context, progressMonitor);
    // A web service configuration may list several environment configurations, and each is checked
    // by its name.
    for (IWebServiceConfiguration wsConfig : projectToDeploy.getWebServiceConfigurations(progressMonitor))
    {
      for (IWebServiceEnvironmentConfiguration environmentConfig : wsConfig.getEnvironments())
      {
        String environment = environmentConfig.getName();
        if (!environments.contains(environment))
        {
          IProjectDeploymentValidationIssue issue = 
            new ValidationIssue("environment.not.resolved",
                                "Environment ''{0}'' does not exist in web service configuration ''{1}'",
                                "The project does not contain the environment ''{0}'', but the web service configuration ''{1}'' does.",
                                "Ensure that the environment is either set in one of the required libraries, add it in this project or remove the configuration from this project",
                                ProjectDeploymentValidationIssueSeverity.WARNING,
                                environment, wsConfig.getName());
          context.addAndReportValidationIssue(issue);
        }
      }
    }
  }

  private void checkDatabaseConfigurations(IIvyProject projectToDeploy, IValidationContext context, IProgressMonitor progressMonitor) throws ResourceDataModelException, PersistencyException
  {
    Set<String> environments = getEnvironments(projectToDeploy, context, progressMonitor);
    for (IExternalDatabaseDefaultConfiguration dbConfig : projectToDeploy.getExternalDatabases(progressMonitor))
    {
      // The keys of the database's environment configuration map are the names of the environments
      // it defines values for.
      for (String environment : dbConfig.getEnvironmentConfigurations().keySet())
      {
        if (!environments.contains(environment))
        {
          IProjectDeploymentValidationIssue issue = 
            new ValidationIssue("environment.not.resolved",
                                "Environment ''{0}'' does not exist in database configuration ''{1}'",
                                "The procject does not contain the environment ''{0}'', but the database configuration ''{1}'' does.",
                                "Ensure that the environment is either set in one of the required libraries, add it in this project or remove the configuration from this project",
                                ProjectDeploymentValidationIssueSeverity.WARNING,
                                environment, dbConfig.getUserFriendlyName());
          context.addAndReportValidationIssue(issue);
        }
      }
    }
  }

  private Set<String> getEnvironments(IIvyProject project,
          IValidationContext context, IProgressMonitor progressMonitor) throws PersistencyException
  {
    Set<String> environments = new HashSet<String>();    
    // Starts with the environments defined on the application that is the deployment target.
    for (IEnvironment env : context.getTargetApplication().getEnvironments())
    {
      environments.add(env.getName());
    }
    // Adding to a set collapses names defined in several places, so duplicates in the returned
    // list make no difference.
    environments.addAll(getEnvironmentsOfAllProjectsInSameApplication(project,
            progressMonitor));
    return environments;
  }

  private Collection<String> getEnvironmentsOfAllProjectsInSameApplication(
          IIvyProject project, IProgressMonitor progressMonitor)
  {
    List<String> result = new ArrayList<String>();
    // Navigates from the project's process model version to its application, then over every
    // process model of that application and each of its versions.
    for (IProcessModel processModel : project.getProcessModelVersion()
            .getApplication().getProcessModels())
    {
      for (IProcessModelVersion pmv : processModel.getProcessModelVersions())
      {
        IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(pmv);
        // Each version's project is read through the same progress monitor, and the list may hold
        // the same name more than once.
        result.addAll(ivyProject.getEnvironments(progressMonitor));
      }
    }
    return result;
  }
}
