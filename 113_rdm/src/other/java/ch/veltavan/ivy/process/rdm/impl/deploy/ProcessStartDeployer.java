/*
 * Rebuilds the request start records of a process model version from the request starts in its
 * project. Each deploy call deletes every existing start record, searches the project through
 * ProcessDeployRepo and creates one record per request start. Because createStart reuses any
 * record at the same link path, only the first of several starts that share a link path gets a
 * record. Each record carries the start's trigger signature, input parameters, custom fields and
 * visibility, along with its paths, role, name, description, category and process element id.
 */
package ch.veltavan.ivy.process.rdm.impl.deploy;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.restricted.IProjectResourceDeployer;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.value.Request;
import ch.veltavan.ivy.process.model.element.event.start.value.StartCustomField;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.category.CategoryPath;
import ch.veltavan.ivy.workflow.restricted.start.WfProcessCallSignatureConverter;
import ch.veltavan.ivy.workflow.start.StartParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

@SuppressWarnings("restriction")
public class ProcessStartDeployer implements IProjectResourceDeployer {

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
            "bpm.exec",
            "workflow");
  }

  private class PmvDeployer {

    private final IWorkflowProcessModelVersion pmv;
    private final DeploymentContext context;

    PmvDeployer(IWorkflowProcessModelVersion pmv, DeploymentContext context) {
      this.pmv = pmv;
      this.context = context;
    }

    void execute() {
      deleteProcessStartsInPmv();
      List<RequestStart> requestStarts = findRequestStartsInProject();
      updateProcessStartsInPmv(requestStarts);
    }

    private void deleteProcessStartsInPmv() {
      // Every start record is deleted by request path first, so that the check in createStart
      // finds only records created during this same run.
      for (IStartElement startElement : pmv.getStartElements()) {
        pmv.deleteStartElement(startElement.getRequestPath());
      }
    }

    private List<RequestStart> findRequestStartsInProject() {
      return new ProcessDeployRepo(manager).findInProject(context, pmv, RequestStart.class);
    }

    private void updateProcessStartsInPmv(List<RequestStart> requestStarts) {
      for (RequestStart requestStart : requestStarts) {
        createStart(pmv, requestStart);
      }
    }

  }

  /**
   * A record already at the start's link path is returned as is, without comparing its fields
   * against the request start.
   */
  public static IStartElement createStart(IWorkflowProcessModelVersion pmv, RequestStart requestStart) {
    IStartElement existingStartWithSamePath = pmv
            .findStartElement(requestStart.getRequestPath().getLinkPath());
    if (existingStartWithSamePath != null) {
      return existingStartWithSamePath;
    }
    // Each input parameter of the start's signature becomes a StartParameter made of its name, its
    // type name and its description, kept in signature order.
    var params = new ArrayList<StartParameter>();
    for (VariableDesc param : requestStart.getSignature().getInputParameters()) {
      var startParam = new StartParameter(param.getName(), param.getType().getName())
              .description(param.getInfo().getDescription());
      params.add(startParam);
    }

    Request request = requestStart.getRequest();
    // Maps each custom field name to the raw macro string of its value. Collectors.toMap throws
    // IllegalStateException if two fields have the same name.
    Map<String, String> startCustomFields = request.customFields().stream()
            .collect(Collectors.toMap(StartCustomField::getName, field -> {
              return field.getValue().getRawMacro();
            }));
    // The start is listed only when it is both marked visible and requestable over HTTP; for
    // example, a visible start that is not HTTP requestable gives false.
    boolean isVisible = request.isVisibleOnStartList() && request.isHttpRequestable();

    return pmv.createStartElement(
            requestStart.getRequestPath().getLinkPath(),
            getTriggerSignature(requestStart),
            requestStart.getRequestPath().getUserFriendlyRequestPath(),
            requestStart.getRequiredPermissions().getRole(),
            request.name(),
            request.description(),
            new CategoryPath(request.category().getRawPath()),
            requestStart.getPid().getRawPid(),
            isVisible,
            requestStart.isTaskOnCreationPersistent(),
            startCustomFields,
            params);
  }

  /**
   * Combines the process name from the request path with a reference to the start's signature, and
   * converts the result to the workflow signature string.
   */
  public static String getTriggerSignature(RequestStart start) {
    return WfProcessCallSignatureConverter.toSignature(
            new ProcessCallSignature(
                    start.getRequestPath().getProcessName(),
                    start.getSignature().toReference()));
  }

}
