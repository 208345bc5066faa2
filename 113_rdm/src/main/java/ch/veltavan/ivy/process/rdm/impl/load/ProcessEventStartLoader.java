/*
 * Rebuilds the Java-based start event elements of a workflow process model version from the
 * processes in its project. Loading clears the existing elements, looks up JavaBasedStartEvent
 * elements through ProcessLoaderRepo with its default kinds, and creates one element per start
 * through createStart. createStart also works on its own, returning the element already registered
 * under the same link path.
 */
package ch.veltavan.ivy.process.rdm.impl.load;

import ch.veltavan.ivy.process.model.element.event.start.JavaBasedStartEvent;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.workflow.IStartEventElement;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.internal.element.StartEventElement;
import ch.veltavan.ivy.workflow.internal.pmv.NewStartEventElement;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowElementsLoader;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;

import jakarta.inject.Inject;

import java.util.List;

public class ProcessEventStartLoader implements WorkflowElementsLoader
{

  /**
   * Injected, so load only works once injection has set it.
   */
  @Inject
  private IProcessManager manager;
  
  public ProcessEventStartLoader()
  {
  }
  
  @Override
  public void load(IWorkflowProcessModelVersion pmv)
  {
    new PmvLoader(pmv).execute();
  }
  
  private class PmvLoader
  {

    private final WorkflowProcessModelVersion pmv;

    PmvLoader(IWorkflowProcessModelVersion pmv)
    {
      // The cast requires the concrete WorkflowProcessModelVersion type, and a different
      // IWorkflowProcessModelVersion throws ClassCastException.
      this.pmv = (WorkflowProcessModelVersion) pmv;
    }
    
    void execute()
    {
      // Clearing first matters: without it, createStart would find the earlier element for the
      // same link path and keep its old name, class and config.
      pmv.clearStartEventElements();
      List<JavaBasedStartEvent> programStarts = findProgramStartsInProject();
      updateProcessEventStartsInPmv(programStarts);
    }

    private List<JavaBasedStartEvent> findProgramStartsInProject()
    {
      return new ProcessLoaderRepo(manager).findInProject(pmv, JavaBasedStartEvent.class);
    }

    private void updateProcessEventStartsInPmv(List<JavaBasedStartEvent> programStarts)
    {
      for (var programStart : programStarts)
      {
        createStart(pmv, programStart);
      }
    }
    
  }
  
  public static IStartEventElement createStart(WorkflowProcessModelVersion pmv, JavaBasedStartEvent config)
  {
    // The link path is the key, so a second start with the same link path yields the first element
    // and its own settings are dropped.
    StartEventElement existingStart = pmv.findStartEventElement(config.getRequestPath().getLinkPath());
    if (existingStart != null)
    {
      return existingStart;
    }

    // Copies the start's request paths, texts, process element id, Java class name, user configs
    // and role names into a new element.
    NewStartEventElement newElement = NewStartEventElement.create()
            .requestPath(config.getRequestPath().getLinkPath())
            .userFriendlyRequestPath(config.getRequestPath().getUserFriendlyRequestPath())
            .name(config.getName())
            .description(config.getDescription())
            .pid(config.getPid().getRawPid())
            .clazz(config.getJavaClass().getClassName())
            .config(config.getUserConfig().configs())
            .roles(config.getRequiredPermissions().roles())
            .toElement();

    return pmv.create(newElement);
  }

}
