/*
 * Deploys a process model version so element extensions can run. Every BPM-category project
 * deployer runs against a context built with test users enabled. The version is then released and
 * activated, and finally its project data model is loaded up front, with a load failure rethrown
 * unchecked.
 */
package ch.veltavan.ivy.bpm.exec.client.restricted;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.deployer.ProjectDeployer;
import ch.veltavan.ivy.deployment.deployer.ProjectDeployerContext;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

/**
 * Deployer for custom BpmExec {@link IBpmnProcessElement process element extensions}.
 * 
 */
public class BpmExecDeployer {

  public static void deploy(IProcessModelVersion pmv) {
    IWorkflowProcessModelVersion wfPmv = IWorkflowProcessModelVersion.of(pmv);
    DeploymentOptions opts =  DeploymentOptions.create()
            .deployTestUsers(DeploymentOptions.TestUser.TRUE)
            .toOptions();
    
    ProjectDeployerContext context = ProjectDeployerContext.create()
            .pmv(wfPmv)
            .options(opts)
            .toContext();
    
    ProjectDeployer.allOf(ProjectDeployer.Category.BPM)
            .forEach(deployer -> deployer.deploy(context));
    
    activate(pmv);
    eagerInitProjectDataClassMgr(pmv);
  }
  
  private static void activate(IProcessModelVersion pmv) {
    // Releases the version first, then activates from the application down through the process
    // model to the version itself.
    pmv.release();
    pmv.getApplication().activate();
    pmv.getProcessModel().activate();
    pmv.activate();
  }

  private static void eagerInitProjectDataClassMgr(IProcessModelVersion pmv) {
    try {
      IDataClassManager.instance().getProjectDataModelFor(pmv);
    } catch (ResourceDataModelException ex) {
      // Wraps the checked data model exception so deploy needs no throws clause; the message names
      // the manager type and the version.
      throw new RuntimeException("Failed to initialize "+IProjectDataClassManager.class.getSimpleName()+" of "+pmv, ex);
    }
  }
}
