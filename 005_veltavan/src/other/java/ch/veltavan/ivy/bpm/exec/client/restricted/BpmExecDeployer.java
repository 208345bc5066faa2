/*
 * Deploys a project for execution. Every registered project deployer runs against one shared
 * context built from the application's security context, the project's file-system root and
 * options that enable test users. The application state is then released and activated, and the
 * project's data class model is loaded, in that order.
 */
package ch.veltavan.ivy.bpm.exec.client.restricted;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.deployer.ProjectDeployer;
import ch.veltavan.ivy.deployment.deployer.ProjectDeployerContext;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

public class BpmExecDeployer {
  
  public static void deploy(Project project) {
    
    var opts = DeploymentOptions.create()
      .deployTestUsers(DeploymentOptions.TestUser.TRUE) // by default we deploy test users
      .toOptions();
    var context = ProjectDeployerContext.create()
      .ctx(project.app().securityContext())
      .root(project.model().fs().root())
      .options(opts)
      .toContext();
    ProjectDeployer.all().forEach(deployer -> deployer.deploy(context));

    activate(project);
    eagerInitProjectDataClassMgr(project);
  }

  private static void activate(Project project) {
    project.app().state().release();
    project.app().state().activate();
  }

  private static void eagerInitProjectDataClassMgr(Project project) {
    try {
      // Any ResourceDataModelException from loading the model is rethrown unchecked with the
      // project in its message, so deploy itself declares no checked exception.
      IDataClassManager.instance().getProjectDataModelFor(project.model());
    }
    catch (ResourceDataModelException ex) {
      throw new RuntimeException("Failed to initialize " 
        + IProjectDataClassManager.class.getSimpleName() + " of " + project, ex);
    } 
  }  
}
