/*
 * Wraps a request start event. On update it applies the process creation mapping parameters, then
 * fills default inscription values only when the signature has no name yet. On paste it renames
 * the element if its signature now clashes with another. getCompleteInfo builds a summary whose
 * keys depend on whether the start is HTTP requestable, shown on the start list, and triggerable.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.service.UniqueSignatureService;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.service.defaults.event.start.RequestStartEventRule;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DataWrapperStartRequest extends DataWrapperNode<RequestStart> {

  public DataWrapperStartRequest(RequestStart requestStart, IIvyProject ivyProject) {
    super(requestStart, ivyProject);
  }

  @Override
  public void updateElement(IProcessConfigurator procConfig) {
    var element = getElement();
    // Creation parameters are applied before the blank-name check, so they reach every element,
    // even one that already has a signature name.
    StartInputInfo.applyCreationParams(element, procConfig.getProcessCreationMappingParams());
    // A name that is not blank (null, empty or whitespace only counts as blank) means the element
    // was already set up, so its values are left as they are.
    if (!StringUtils.isBlank(element.getSignature().getName())) {
      return;
    }

    // Reached only when the signature name is blank, for instance on a freshly created start.
    DefaultInscriptionService.setDefaultValues(element);
  }

  @Override
  protected void updateElementPasted(IProcessConfigurator configurator,
          CopiedFields oldToNewPastedFields) {
    RequestStart myself = getElement();
    UniqueSignatureService signatureCompletionService =
            new UniqueSignatureService(myself);
    // The rename happens only on a clash; a pasted start whose signature is still unique keeps it,
    // and the inherited updateElement is not run on paste.
    if (signatureCompletionService.isDuplicated()) {
      RequestStartEventRule.setUniqueName(myself);
    }
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    var requestStart = getElement();
    infoMap.put("Signature", requestStart.getSignature().toSignatureString());
    // Link, start list and role entries appear only for HTTP-requestable starts; the roles are
    // joined with a comma and a space.
    if (requestStart.getRequest().isHttpRequestable()) {
      infoMap.put("Start Link", requestStart.getRequestPath().getLinkName());
      if (requestStart.getRequest().isVisibleOnStartList()) {
        infoMap.put("Start List Name", requestStart.getRequest().name());
        infoMap.put("Start List Description", requestStart.getRequest().description());
      }
      infoMap.put("Responsible Role (Start Request)", String.join(", ", requestStart.getRequiredPermissions().roles()));
    }

    TaskConfig task = requestStart.getTaskConfig();
    // The trigger entries read the same task config that also supplies the task name and
    // description below.
    if (requestStart.isTriggerable()) {
      infoMap.put("Responsible Role/User (Trigger)", DataWrapperUtils.responsibleName(task.responsible()));
      infoMap.put("Delay", task.delay().getRawExpression());
    }

    // Case and task entries are always added, whatever the request and trigger settings are.
    CaseConfig cas = requestStart.getCaseConfig();
    infoMap.put("Case Name", cas.name().getRawMacro());
    infoMap.put("Case Description", cas.description().getRawMacro());
    infoMap.put("Task Name", task.name().getRawMacro());
    infoMap.put("Task Description", task.description().getRawMacro());
  }
}
