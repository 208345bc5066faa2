/*
 * Rebuilds the intermediate event elements of a workflow process model version from its project's
 * processes. execute clears the existing elements, searches for JavaBeanBased elements through
 * ProcessLoaderRepo, keeps only those that are also IntermediateTaskCreator, and creates one
 * element per match. Any exception during this is rethrown as a RuntimeException saying deployment
 * failed. The element's request path comes from the task request that TaskService derives for it.
 */
package ch.veltavan.ivy.process.rdm.impl.load;

import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateTaskCreator;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.service.TaskService;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.workflow.IIntermediateEventElement;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.internal.pmv.NewIntermediateEventElement;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowElementsLoader;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;

import jakarta.inject.Inject;

import java.util.List;

public class ProcessIntermediateEventLoader implements WorkflowElementsLoader
{

  /**
   * Injected, so it must be set before load runs.
   */
  @Inject
  private IProcessManager manager;
  
  public ProcessIntermediateEventLoader()
  {
  }
  
  @Override
  public void load(IWorkflowProcessModelVersion targetPmv)
  {
    new PmvLoader(targetPmv).execute();
  }
  
  private class PmvLoader
  {

    private final WorkflowProcessModelVersion pmv;

    PmvLoader(IWorkflowProcessModelVersion pmv)
    {
      // The cast requires the concrete WorkflowProcessModelVersion type.
      this.pmv = (WorkflowProcessModelVersion) pmv;
    }
    
    void execute()
    {
      // The clear sits inside the try, so a failure after it leaves the version with none or only
      // some of its intermediate events before the exception propagates.
      try
      {
        pmv.clearIntermediateEventElements();
        List<JavaBeanBased> elements = findProcessIntermediateEventElementsInProject();
        updateProcessIntermediateEventElementsInPmv(elements);
      }
      catch (Exception ex)
      {
        throw new RuntimeException("Failed to deploy intermediate events", ex);
      }
    }

    private List<JavaBeanBased> findProcessIntermediateEventElementsInProject()
    {
      // The search is by JavaBeanBased and narrowed afterwards, so only beans that also implement
      // IntermediateTaskCreator become intermediate events.
      return new ProcessLoaderRepo(manager)
              .findInProject(pmv, JavaBeanBased.class).stream()
              .filter(IntermediateTaskCreator.class::isInstance)
              .toList();
    }

    private void updateProcessIntermediateEventElementsInPmv(List<JavaBeanBased> elements)
    {
      for (var element : elements)
      {
        createIntermediateEvent(pmv, element);
      }
    }
    
  }
  
  private static IIntermediateEventElement createIntermediateEvent(WorkflowProcessModelVersion pmv, JavaBeanBased element)
  {
    // The request path comes from TaskService's task request for the element, not from a request
    // path held by the element itself.
    RequestPath startLink = TaskService.of(element).taskRequest();
    
    // No lookup of an existing element comes first, so each passed element creates its own
    // element.
    NewIntermediateEventElement newElement = NewIntermediateEventElement.create()
            .requestPath(startLink.getLinkPath())
            .name(element.getName())
            .description(element.getDescription())
            .pid(element.getPid().getRawPid())
            .clazz(getBeanClass(element))
            .configs(element.getUserConfig().configs())
            .toElement();

    return pmv.create(newElement);
  }

  private static String getBeanClass(JavaBeanBased element)
  {
    return element.getJavaClass().getClassName();
  }

}
