/*
 * Wraps a web service start event. Update fills default inscription values only when the signature
 * name is blank. Paste gives the element a unique name when its signature duplicates another, and
 * neither of these calls the inherited update path. getCompleteInfo always writes the method name,
 * signature, roles, and case and task name and description.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.service.UniqueSignatureService;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.service.defaults.event.start.WsStartEventRule;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DataWrapperStartWS extends DataWrapperNode<WebserviceStart> {

  public DataWrapperStartWS(WebserviceStart webServiceStart,  IIvyProject ivyProject) {
    super(webServiceStart, ivyProject);
  }

  @Override
  public void updateElement(IProcessConfigurator procConfig) {
    WebserviceStart element = getElement();
    // Unlike the request start, no creation mapping parameters are applied here; any signature
    // name that is not blank ends the update at once.
    if (!StringUtils.isBlank(element.getSignature().getName())) {
      return;
    }

    DefaultInscriptionService.setDefaultValues(element);
  }

  @Override
  protected void updateElementPasted(IProcessConfigurator configurator,
          CopiedFields oldToNewPastedFields) {
    WebserviceStart webServiceStart = getElement();
    UniqueSignatureService signatureCompletionService =
            new UniqueSignatureService(webServiceStart);
    // A signature that is still unique after paste is left as it is.
    if (signatureCompletionService.isDuplicated()) {
      WsStartEventRule.setUniqueName(webServiceStart);
    }
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    WebserviceStart wsStart = getElement();
    CallSignature signature = wsStart.getSignature();
    StartAccessPermissions permissions = wsStart.getRequiredPermissions();

    infoMap.put("Web Service method", signature.getName());
    // Uses the signature's toString, whereas the request and sub starts use toSignatureString for
    // the same key.
    infoMap.put("Signature", signature.toString());
    // Roles are joined with a comma and a space; an empty role list gives an empty string.
    infoMap.put("Responsible Role", String.join(", ", permissions.roles()));

    CaseConfig cas = wsStart.getCaseConfig();
    infoMap.put("Case Name", cas.name().getRawMacro());
    infoMap.put("Case Description", cas.description().getRawMacro());

    TaskConfig task = wsStart.getTaskConfig();
    infoMap.put("Task Name", task.name().getRawMacro());
    infoMap.put("Task Description", task.description().getRawMacro());
  }
}
