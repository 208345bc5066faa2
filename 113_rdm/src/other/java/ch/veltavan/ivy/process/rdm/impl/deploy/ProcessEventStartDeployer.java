/*
 * Rebuilds the start event records of a process model version from the Java based start events
 * found in its project. deploy wraps the version and hands it to an inner per-call deployer. That
 * deployer first deletes every existing start event record, then searches the project through
 * ProcessDeployRepo, then creates one record per event found. The deletion has to come first:
 * createStart returns any record already registered under the same link path, so without it, old
 * records would stay with their old settings.
 */
package ch.veltavan.ivy.process.rdm.impl.deploy;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.restricted.IProjectResourceDeployer;
import ch.veltavan.ivy.process.model.element.event.start.JavaBasedStartEvent;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.workflow.IStartEventElement;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import java.util.List;

import javax.inject.Inject;

public class ProcessEventStartDeployer implements IProjectResourceDeployer {

  @Inject
  private IProcessManager manager;

  @Override
  public void deploy(IProcessModelVersion pmv, DeploymentContext context) {
    new PmvDeployer(IWorkflowProcessModelVersion.of(pmv), context).execute();
  }

  @Override
  public List<String> categories() {
    return List.of(
            "engine",
            "designer",
            "bpm.exec", "workflow");
  }

  /**
   * Holds the version and context of one deploy call, so the three steps of execute share them
   * without passing them along.
   */
  private class PmvDeployer {

    private final IWorkflowProcessModelVersion pmv;
    private final DeploymentContext context;

    PmvDeployer(IWorkflowProcessModelVersion pmv, DeploymentContext context) {
      this.pmv = pmv;
      this.context = context;
    }

    void execute() {
      deleteProcessEventStartsInPmv();
      List<JavaBasedStartEvent> programStarts = findProgramStartsInProject();
      updateProcessEventStartsInPmv(programStarts);
    }

    private void deleteProcessEventStartsInPmv() {
      // Records are removed by their request path, which is the same key createStart later uses to
      // look them up.
      for (IStartEventElement startEventElement : pmv.getStartEventElements()) {
        pmv.deleteStartEventElement(startEventElement.getRequestPath());
      }
    }

    private List<JavaBasedStartEvent> findProgramStartsInProject() {
      return new ProcessDeployRepo(manager).findInProject(context, pmv, JavaBasedStartEvent.class);
    }

    private void updateProcessEventStartsInPmv(List<JavaBasedStartEvent> programStarts) {
      for (JavaBasedStartEvent startEventBeanElementConfig : programStarts) {
        createStart(pmv, startEventBeanElementConfig);
      }
    }

  }

  /**
   * If a record already exists at the event's link path, it is returned unchanged, so when two
   * events share a link path only the first one gets a record. Otherwise a record is created from
   * the event's link and user-friendly paths, required role, name, description, raw process
   * element id, Java class name and user configuration.
   */
  public static IStartEventElement createStart(IWorkflowProcessModelVersion pmv,
          JavaBasedStartEvent startEventBeanElementConfig) {
    IStartEventElement existingStart = pmv
            .findStartEventElement(startEventBeanElementConfig.getRequestPath().getLinkPath());
    if (existingStart != null) {
      return existingStart;
    }
    return pmv.createStartEventElement(
            startEventBeanElementConfig.getRequestPath().getLinkPath(),
            startEventBeanElementConfig.getRequestPath().getUserFriendlyRequestPath(),
            startEventBeanElementConfig.getRequiredPermissions().getRole(),
            startEventBeanElementConfig.getName(),
            startEventBeanElementConfig.getDescription(),
            startEventBeanElementConfig.getPid().getRawPid(),
            startEventBeanElementConfig.getJavaClass().getClassName(),
            startEventBeanElementConfig.getUserConfig().configs());
  }

}
