/*
 * In the after hook of a deployment invalidation, drops the workflow elements held by the deployed
 * project's workflow process model version.
 */
package ch.veltavan.ivy.workflow.internal.pmv;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.deployment.invalidation.DeploymentInvalidation;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

public class WorkflowElementsDeploymentInvalidation implements DeploymentInvalidation {

  @Override
  public void after(ProjectModel project) {
    var pmv = Project.of(project);
    ((WorkflowProcessModelVersion)IWorkflowProcessModelVersion.of(pmv)).unloadWorkflowElements();
  }
}
