/*
 * Builds, for a request start element of the process model, a RequestStartConfig of prepared
 * scripts and settings and pairs it with RequestStartExecutor, which runs it at start time.
 * Scripts are assembled with IvyScriptCodeBuilder from the element's signature, parameter
 * mappings, case config and task config. The task config script is wrapped unchanged and becomes
 * the script run after the task update.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.request;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.service.TaskService;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class RequestStartFactory extends AbstractBpmnElementExecutionFactory<RequestStart> {

  public RequestStartFactory() {
  }

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(RequestStart startElement) {
    // Argument order must follow the record components: data type, declaration, mapping, setup,
    // task script, HTTP flag, permissions.
    var config = new RequestStartConfig(
            startElement.getRootProcess().getDataType().getRawType(),
            getInputParameterDeclaration(startElement),
            getParameterMappingScript(startElement),
            getTaskAndCaseSetupScript(startElement),
            new IvyScriptCode(startElement.getTaskConfig().script()),
            startElement.getRequest().isHttpRequestable(),
            startElement.getRequiredPermissions()
            );
    return BpmnElementMetaInfo.create(config, RequestStartExecutor.class);
  }

  private static IvyScriptCode getInputParameterDeclaration(RequestStart startElement) {
    // Declares the param variable from the start signature; the executor reads the resulting param
    // value.
    return new IvyScriptCodeBuilder()
            .appendParamVariableDeclarationFor(startElement.getSignature())
            .toScript();
  }

  private IvyScriptCode getParameterMappingScript(RequestStart startElement) {
    return new IvyScriptCodeBuilder()
            .append(startElement.getParameterMappings())
            .toScript();
  }

  private IvyScriptCode getTaskAndCaseSetupScript(RequestStart startElement) {
    // Case setup comes first, then the task update, whose result the executor reads from the
    // variable taskDef.
    return new IvyScriptCodeBuilder()
            .append(startElement.getCaseConfig())
            .appendUpdate(TaskService.of(startElement), startElement.getTaskConfig())
            .toScript();

  }

  @Override
  protected Class<RequestStart> getElementType() {
    return RequestStart.class;
  }
}
