/*
 * Validates a project against the licence's process element limit. execute wraps
 * checkProcessElements in a progress monitor. That method reads the limit, skips the check when
 * the limit is zero or below, counts the project's elements, and reports an error if the project
 * alone exceeds the limit. Otherwise it adds the elements of the released versions of every
 * non-system application's process models, leaving out the context's target model. It then reports
 * an error if that sum exceeds the limit.
 */
package ch.veltavan.ivy.deployment.internal.validation;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.deployment.restricted.AbstractValidationChecker;
import ch.veltavan.ivy.deployment.restricted.IValidationContext;
import ch.veltavan.ivy.deployment.restricted.ProjectDeploymentValidationIssueSeverity;
import ch.veltavan.ivy.deployment.restricted.ValidationIssue;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.licence.SystemLicence;

import javax.inject.Inject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class LicenceChecks extends AbstractValidationChecker
{
  /**
   * Injected repository used to enumerate all applications when summing the elements already
   * deployed.
   */
  @Inject
  private IApplicationRepository apps;

  public LicenceChecks()
  {
    super("licence.check",
            "Check that licences allows to deploy this project",
            "Checks that your licence allows to deploy this kind of projects");
  }

  @Override
  public void execute(IProject projectToDeploy, IValidationContext context, IProgressMonitor progressMonitor)
          throws ResourceDataModelException
  {
    // The monitor returned by MonitorUtil.begin is used from here on, and its done call in finally
    // runs even when counting throws a ResourceDataModelException.
    progressMonitor = MonitorUtil.begin(progressMonitor, "Check licence.", 100);
    try
    {
      checkProcessElements(projectToDeploy, context, MonitorUtil.newSub(progressMonitor, 100));
    }
    finally
    {
      progressMonitor.done();
    }
  }

  private void checkProcessElements(IProject projectToDeploy, IValidationContext context, IProgressMonitor progressMonitor)
          throws ResourceDataModelException
  {
    progressMonitor.beginTask("Check if licence allows number of process elements.", 200);
    progressMonitor.subTask("");
    try
    {
      int elementsAllowed = getMaxAllowedElements();
      // A limit of zero or less skips the whole check: nothing is counted and no issue is
      // reported.
      if (elementsAllowed <= 0)
      {
        return;
      }

      IProjectProcessManager projectProcessManager = DiCore.getGlobalInjector().getInstance(IProcessManager.class).getProjectDataModelFor(
              projectToDeploy);
      int elementsToDeploy = projectProcessManager.countProcessElements(MonitorUtil.newSub(progressMonitor, 100));
      // Example: with a limit of 100, a project of 120 reports the project-level issue and skips
      // counting deployed elements. A project of 60 with 50 already deployed gives 110 and reports
      // the server-level issue.
      if (elementsToDeploy > elementsAllowed)
      {
        context.addAndReportValidationIssue(new ValidationIssue("check.licence.project.process.elements",
                                                                "Projects contains to much process elements",
                                                                "Your licence does not allow to use more than " + elementsAllowed + " process elements. \nThe project contains " + elementsToDeploy + " process elements.",
                                                                "Please remove process elements from the project or update your licence",
                                                                ProjectDeploymentValidationIssueSeverity.ERROR));
      }
      else
      {
        // This branch is only reached when the project fits on its own, so at most one of the two
        // issues is added.
        int elementsAlreadyDeployed = countAlreadyDeployedElements(context, MonitorUtil.newSub(progressMonitor, 100));
        if ((elementsToDeploy + elementsAlreadyDeployed) > elementsAllowed)
        {
          context.addAndReportValidationIssue(new ValidationIssue("check.licence.server.process.elements",
                  "Projects contains to much process elements",
                  "Your licence does not allow to use more than " + elementsAllowed + " process elements.\nThe project and the projects already deployed contains " + (elementsToDeploy + elementsAlreadyDeployed) + " process elements.",
                  "Please remove process elements from the project or from already deployed project.\nDelete unnecessary process models.\nUpdate your licence",
                  ProjectDeploymentValidationIssueSeverity.ERROR));
        }
      }
    }
    finally
    {
      progressMonitor.done();
    }
  }

  private int getMaxAllowedElements()
  {
    // Reads the limit from the system licence under the key server.elements.limit.
    return SystemLicence.getIntParam("server.elements.limit");
  }

  private int countAlreadyDeployedElements(IValidationContext context, IProgressMonitor monitor)
  {
    int deployedElements = 0;
    monitor.beginTask("Check server.elements.limit", 200);
    monitor.subTask("");
    try
    {
      for (IApplication app : apps.all())
      {
        // Elements in system applications do not count toward the limit.
        if (!app.isSystem())
        {
          for (IProcessModel pm : app.getProcessModels())
          {
            // The target model is left out so its currently released elements are not added on top
            // of the project's own count. Models without a released version are skipped.
            if(isNotTargetProcessModel(context, pm) && pm.getReleasedProcessModelVersion() != null)
            {
              // Elements are counted on the released version of each remaining model.
              deployedElements += DiCore.getGlobalInjector().getInstance(IProcessManager.class)
                      .getProjectDataModelFor(pm.getReleasedProcessModelVersion()).countProcessElements(MonitorUtil.newSub(monitor, 0));
            }
          }
        }
      }
      return deployedElements;
    }
    finally
    {
      monitor.done();
    }
  }
  
  private boolean isNotTargetProcessModel(IValidationContext context, IProcessModel pm)
  {    
    // With no target model in the context, every model counts; otherwise only models not equal to
    // the target count.
    return context.getTargetProcessModel().map(processModel -> !processModel.equals(pm)).orElse(true);
  }
}
