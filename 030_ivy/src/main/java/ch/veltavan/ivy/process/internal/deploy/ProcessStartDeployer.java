/*
 * Rebuilds the request start elements of a process model version from the project's RequestStart
 * elements. It uses three reported steps: delete all existing start elements, find the request
 * starts through ProcessDeployRepo, and create one element per start. createStart turns a
 * RequestStart into the arguments the version needs: a list of start parameters, a map of custom
 * fields to raw macros, a combined visibility flag and a trigger signature. getTriggerSignature
 * builds that signature from the process name and the start signature.
 */
package ch.veltavan.ivy.process.internal.deploy;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.restricted.IProjectResourceDeployer;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.value.StartCustomField;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.restricted.deploy.ProcessDeployRepo;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.restricted.start.WfProcessCallSignatureConverter;
import ch.veltavan.ivy.workflow.start.StartParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class ProcessStartDeployer implements IProjectResourceDeployer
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
      // Three units for the three sub contexts below; done in finally closes the task even on
      // failure.
      context.beginTask("Deploy process starts.", 3);
      try
      {
        // Clearing the version first means the path lookup in createStart can match only starts
        // created earlier in this same run.
        deleteProcessStartsInPmv(context.newSubContext());
        
        List<RequestStart> requestStarts = findRequestStartsInProject(context.newSubContext());
        
        updateProcessStartsInPmv(requestStarts, context.newSubContext());
      }
      finally
      {
        context.done();
      }
    }
    
    private void deleteProcessStartsInPmv(DeploymentContext context)
    {
      List<IStartElement> startElements = pmv.getStartElements();
      // One unit per deletion; elements are removed by their request path.
      context.beginTask("Delete process starts", startElements.size());
      try
      {
        for (var startElement : startElements)
        {
          pmv.deleteStartElement(startElement.getRequestPath());
          context.worked();
        }
      }
      finally
      {
        context.done();
      }
    }

    private List<RequestStart> findRequestStartsInProject(DeploymentContext context)
    {
      return new ProcessDeployRepo(manager).findInProject(context, pmv, RequestStart.class);
    }

    private void updateProcessStartsInPmv(List<RequestStart> requestStarts, DeploymentContext context)
    {
      // One unit per request start; createStart is called for each in the order the repository
      // returned them.
      context.beginTask("Update process starts.", requestStarts.size());
      try
      {
        for (var requestStart : requestStarts)
        {
          createStart(pmv, requestStart);
          context.worked();
        }
      }
      finally
      {
        context.done();
      }
    }

  }

  public static IStartElement createStart(IWorkflowProcessModelVersion pmv, RequestStart requestStart)
  {
    // A start already registered under the same link path is returned unchanged and none of its
    // data is rebuilt.
    var existingStartWithSamePath = pmv.findStartElement(requestStart.getRequestPath().getLinkPath());
    if (existingStartWithSamePath != null)
    {
      return existingStartWithSamePath;
    }
    var params = new ArrayList<StartParameter>();
    // Parameters keep the order of the signature's input parameters, each with its name, type name
    // and description.
    for (VariableDesc param : requestStart.getSignature().getInputParameters())
    {
      var startParam = new StartParameter(param.getName(), param.getType().getName())
              .description(param.getInfo().getDescription());
      params.add(startParam);
    }

    // Collectors.toMap throws IllegalStateException on a repeated key, so two custom fields with
    // the same name make the creation of this start fail.
    Map<String, String> startCustomFields = requestStart.getCustomFields().stream()
            .collect(Collectors.toMap(StartCustomField::getName, // key = name
                    field -> field.getValue().getRawMacro())); // value = raw macro

    // The start is listed only when both flags are set; for example, visible on the start list but
    // not startable by HTTP request gives false.
    boolean isVisible = requestStart.isVisibleOnStartList() && requestStart.isStartByHttpRequestAllowed();
    
    return pmv.createStartElement(requestStart.getRequestPath().getLinkPath(),
        getTriggerSignature(requestStart),
        requestStart.getRequestPath().getUserFriendlyRequestPath(),
        requestStart.getRequiredPermissions().getRole(),
        requestStart.getStartName(),
        requestStart.getStartDescription(),
        requestStart.getCategoryPath(),
        requestStart.getPid().getRawPid(),
        isVisible,
        requestStart.isTaskOnCreationPersistent(),
        startCustomFields,
        params);
  }

  /**
   * Returns the converted signature of the start's process name and signature as string.
   */
  public static String getTriggerSignature(RequestStart start)
  {
    // The signature combines the process name taken from the request path with the start's call
    // signature, then converts it to its string form.
    return WfProcessCallSignatureConverter.toSignature(
            new ProcessCallSignature(start.getRequestPath().getProcessName(), start.getSignature()));
  }
  
}
