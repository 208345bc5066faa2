/*
 * Rebuilds the start event elements of a process model version from the Java-based start events
 * found in its project. deploy wraps the target version as a workflow version and hands it to an
 * inner deployer. That deployer works in three steps: it removes every start event element the
 * version holds, looks up the project's JavaBasedStartEvent elements through ProcessDeployRepo
 * with the injected manager, and creates one element per found event. Each step reports progress
 * on its own sub context of the deployment context. createStart is public and static, so it needs
 * no deployer instance.
 */
package ch.veltavan.ivy.process.internal.deploy;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.restricted.IProjectResourceDeployer;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.process.model.element.event.start.JavaBasedStartEvent;
import ch.veltavan.ivy.process.restricted.deploy.ProcessDeployRepo;
import ch.veltavan.ivy.workflow.IStartEventElement;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import java.util.List;

import javax.inject.Inject;

public class ProcessEventStartDeployer implements IProjectResourceDeployer
{
  @Inject
  private IProcessManager manager;
  
  @Override
  public void deploy(IProcessModelVersion targetPmv, DeploymentContext context)
  {
    new PmvDeployer(IWorkflowProcessModelVersion.of(targetPmv)).execute(context);
  }

  @Override
  public List<String> categories()
  {
    return List.of(
            "engine",
            "designer",
            "bpm.exec",
            "workflow");
  }
  
  private class PmvDeployer
  {
    private final IWorkflowProcessModelVersion pmv;

    PmvDeployer(IWorkflowProcessModelVersion pmv)
    {
      this.pmv = pmv;
    }
    
    void execute(DeploymentContext context) 
    {
      // The three units match the three sub contexts opened below; done sits in finally so the
      // task is closed even when a step throws.
      context.beginTask("Deploy process event starts.", 3);
      try
      {
        // Deleting first clears the version, so the path lookup in createStart can later match
        // only starts created during this same run.
        deleteProcessEventStartsInPmv(context.newSubContext());
        
        List<JavaBasedStartEvent> programStarts = findProgramStartsInProject(context.newSubContext());
        
        updateProcessEventStartsInPmv(programStarts, context.newSubContext());
      }
      finally
      {
        context.done();
      }
    }
    
    private void deleteProcessEventStartsInPmv(DeploymentContext context)
    {
      List<IStartEventElement> startEventElements = pmv.getStartEventElements();
      // One unit per existing element, with worked called once per deletion; an empty list gives a
      // zero-size task and the loop is skipped.
      context.beginTask("Delete process event starts", startEventElements.size());
      try
      {
        for (var startEventElement : startEventElements)
        {
          pmv.deleteStartEventElement(startEventElement.getRequestPath());
          context.worked();
        }
      }
      finally
      {
        context.done();
      }
    }
    
    private List<JavaBasedStartEvent> findProgramStartsInProject(DeploymentContext context)
    {
      return new ProcessDeployRepo(manager).findInProject(context, pmv, JavaBasedStartEvent.class);
    }

    private void updateProcessEventStartsInPmv(List<JavaBasedStartEvent> programStarts, DeploymentContext context)
    {
      // One unit per found start; an empty project list leaves the version without start event
      // elements after the delete step.
      context.beginTask("Update process event starts", programStarts.size());
      try
      {
        for (var startEventBeanElementConfig : programStarts)
        {
          createStart(pmv, startEventBeanElementConfig);
          context.worked();
        }
      }
      finally
      {
        context.done();
      }
    }

  }

  /**
   * Returns the element already registered under the start's link path instead of creating a
   * second one. Otherwise it creates one from the link path, user-friendly path, required role,
   * name, description, raw pid, Java class name and raw user configuration.
   */
  public static IStartEventElement createStart(IWorkflowProcessModelVersion pmv, JavaBasedStartEvent startEventBeanElementConfig)
  {
    var existingStart = pmv.findStartEventElement(startEventBeanElementConfig.getRequestPath().getLinkPath());
    if (existingStart != null)
    { // start with same path already exists!
      return existingStart;
    }
    return pmv.createStartEventElement(startEventBeanElementConfig.getRequestPath().getLinkPath(),
            startEventBeanElementConfig.getRequestPath().getUserFriendlyRequestPath(),
            startEventBeanElementConfig.getRequiredPermissions().getRole(),
            startEventBeanElementConfig.getName(),
            startEventBeanElementConfig.getDescription(),
            startEventBeanElementConfig.getPid().getRawPid(),
            startEventBeanElementConfig.getJavaClass().getClassName(), 
            startEventBeanElementConfig.getUserConfig().getRawValue());
  }
  
}
