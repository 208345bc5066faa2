/*
 * Rebuilds the request start elements of a workflow process model version from its project's
 * processes. Loading clears the existing start elements, finds RequestStart elements through
 * ProcessLoaderRepo with its default kinds, and creates one element per start with createStart.
 * createStart turns a request start into a new start element: its link path, trigger signature,
 * permissions, texts, category, visibility, custom fields and input parameters. When an element
 * with the same link path already exists, that element is returned instead.
 */
package ch.veltavan.ivy.process.rdm.impl.load;

import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.value.Request;
import ch.veltavan.ivy.process.model.element.event.start.value.StartCustomField;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.category.CategoryPath;
import ch.veltavan.ivy.workflow.internal.element.StartElement;
import ch.veltavan.ivy.workflow.internal.pmv.NewStartElement;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowElementsLoader;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.restricted.start.WfProcessCallSignatureConverter;
import ch.veltavan.ivy.workflow.start.StartParameter;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ProcessStartLoader implements WorkflowElementsLoader
{

  /**
   * Injected, so it must be set before load runs.
   */
  @Inject
  private IProcessManager manager;
  
  public ProcessStartLoader()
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
      // Clearing first lets every start be rebuilt, because createStart returns any element
      // already registered under the same link path.
      pmv.clearStartElements();
      List<RequestStart> requestStarts = findRequestStartsInProject();
      updateProcessStartsInPmv(requestStarts);
    }

    private List<RequestStart> findRequestStartsInProject()
    {
      return new ProcessLoaderRepo(manager).findInProject(pmv, RequestStart.class);
    }

    private void updateProcessStartsInPmv(List<RequestStart> requestStarts)
    {
      for (var requestStart : requestStarts)
      {
        createStart(pmv, requestStart);
      }
    }    
  }
  
  public static IStartElement createStart(WorkflowProcessModelVersion pmv, RequestStart requestStart)
  {
    // A later start with an equal link path yields the first element, and its own settings are
    // dropped.
    StartElement existingStartWithSamePath = pmv.findStartElement(requestStart.getRequestPath().getLinkPath());
    if (existingStartWithSamePath != null)
    {
      return existingStartWithSamePath;
    }
    
    // One parameter per input parameter of the signature, in signature order, with its name, type
    // name and description.
    List<StartParameter> params = new ArrayList<>();
    for (VariableDesc param : requestStart.getSignature().getInputParameters())
    {
      var startParam = StartParameter.of(param.getName(), param.getType().getName())
              .description(param.getInfo().getDescription());
      params.add(startParam);
    }
    
    Request request = requestStart.getRequest();

    // Collectors.toMap throws IllegalStateException when two custom fields share a name, so names
    // must be unique; each value is the field's raw macro text.
    Map<String, String> startCustomFields = request.customFields().stream().collect(
            Collectors.toMap(StartCustomField::getName, f -> f.getValue().getRawMacro()));

    // Both flags must hold, e.g. a start shown on the start list but not HTTP-requestable is not
    // visible.
    boolean isVisible = request.isVisibleOnStartList() && request.isHttpRequestable();

    // The category path is built from the category's raw path, and the element id is the start's
    // raw process element id.
    NewStartElement newStartElement = NewStartElement.create()
            .requestPath(requestStart.getRequestPath().getLinkPath())
            .triggerSignature(getTriggerSignature(requestStart))
            .userFriendlyRequestPath(requestStart.getRequestPath().getUserFriendlyRequestPath())
            .roles(requestStart.getRequiredPermissions().roles())
            .anonymous(requestStart.getRequiredPermissions().anonymous())
            .name(request.name())
            .description(request.description())
            .categoryPath(CategoryPath.of(request.category().getRawPath()))
            .processElementId(requestStart.getPid().getRawPid())
            .isVisible(isVisible)
            .persistOnStart(requestStart.isTaskOnCreationPersistent())
            .customFields(startCustomFields)
            .startParams(params)
            .toElement();

    return pmv.create(newStartElement);
  }
  
  public static String getTriggerSignature(RequestStart start)
  {
    // Builds a process call signature from the request path's process name and the start's
    // signature reference, and converts that to the workflow signature string.
    return WfProcessCallSignatureConverter.toSignature(
            new ProcessCallSignature(start.getRequestPath().getProcessName(), start.getSignature().toReference()));
  }
  
}
