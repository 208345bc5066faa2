/*
 * After a deployment, at runtime and in the designer alike, unloads the workflow elements of the
 * affected process model version.
 */
package ch.veltavan.ivy.workflow.internal.pmv;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.invalidation.DeploymentInvalidation;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

public class WorkflowElementsDeploymentInvalidation implements DeploymentInvalidation {

  @Override
  public void after(IProcessModelVersion pmv) {
    // The cast throws ClassCastException if the returned view is not this package's
    // implementation.
    var workflowPmv = (WorkflowProcessModelVersion)IWorkflowProcessModelVersion.of(pmv);
    workflowPmv.unloadWorkflowElements();
  }

  @Override
  public void afterDesigner(IProcessModelVersion pmv) {
    after(pmv);
  }
  
}
