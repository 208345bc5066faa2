/*
 * Rebuilds the request start elements of a project's workflow process model version from every
 * RequestStart that ProcessLoaderRepo finds. Loader clears the version's start elements, then
 * calls createStart for each request start, passing the project rather than the bound version.
 * createStart gathers each start's signature parameters, custom fields, permissions and request
 * settings into a NewStartElement. getTriggerSignature builds the signature string stored with
 * that element.
 */
package ch.veltavan.ivy.bpm.exec.workflow.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.value.StartCustomField;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.workflow.IStartElement;
import ch.veltavan.ivy.workflow.category.CategoryPath;
import ch.veltavan.ivy.workflow.internal.pmv.NewStartElement;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowElementsLoader;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.restricted.start.WfProcessCallSignatureConverter;
import ch.veltavan.ivy.workflow.start.StartParameter;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ProcessStartLoader implements WorkflowElementsLoader {

  @Inject
  private IProcessManager manager;

  @Override
  public void load(Project project) {
    new Loader(project).execute();
  }

  private class Loader {
    private final WorkflowProcessModelVersion pmv;

    Loader(Project project) {
      this.pmv = WorkflowProcessModelVersion.of(project);
    }

    void execute() {
      pmv.clearStartElements();
      var requestStarts = findRequestStartsInProject();
      updateProcessStartsInPmv(requestStarts);
    }

    private List<RequestStart> findRequestStartsInProject() {
      return new ProcessLoaderRepo(manager).findInProject(pmv.project(), RequestStart.class);
    }

    private void updateProcessStartsInPmv(List<RequestStart> requestStarts) {
      for (var requestStart : requestStarts) {
        createStart(pmv.project(), requestStart);
      }
    }
  }

  public static IStartElement createStart(Project project, RequestStart requestStart) {
    // The version is fetched again from the project here and again at creation. A start whose link
    // path is already present is returned unchanged, so the first start with a given path wins.
    var existingStartWithSamePath = WorkflowProcessModelVersion.of(project)
            .findStartElement(requestStart.getRequestPath().getLinkPath());
    if (existingStartWithSamePath != null) {
      return existingStartWithSamePath;
    }
    // Builds one StartParameter per input parameter, in signature order, holding the parameter's
    // name, type name and description.
    var params = new ArrayList<StartParameter>();
    for (var param : requestStart.getSignature().getInputParameters()) {
      var startParam = StartParameter.of(param.getName(), param.getType().getName(),
              param.getInfo().getDescription());
      params.add(startParam);
    }
    var request = requestStart.getRequest();
    // Maps each custom field's name to its raw macro text. Collectors.toMap throws
    // IllegalStateException if two custom fields share a name, which aborts creating this start.
    var startCustomFields = request.customFields().stream()
            .collect(Collectors.toMap(
                    StartCustomField::getName,
                    field -> field.getValue().getRawMacro()));
    // A start is marked visible only when both flags hold. For example, visible-on-start-list true
    // but not HTTP requestable gives false.
    var isVisible = request.isVisibleOnStartList() && request.isHttpRequestable();
    var newStartElement = NewStartElement.create()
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
    return WorkflowProcessModelVersion.of(project).create(newStartElement);
  }

  public static String getTriggerSignature(RequestStart start) {
    // Pairs the process name from the request path with a reference to the start's signature, then
    // converts that pair into the workflow's string form of a call signature.
    var triggerSignature = new ProcessCallSignature(start.getRequestPath().getProcessName(),
            start.getSignature().toReference());
    return WfProcessCallSignatureConverter.toSignature(triggerSignature);
  }
}
