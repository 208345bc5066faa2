/*
 * Turns a WebServiceCall process element into execution meta info that pairs a
 * WebserviceCallExecutorConfig with WebserviceCallExecutor as the executor type. It reads the
 * element's config id, operation, properties, output code, cache config and both exception
 * settings.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.webservicecall;

import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.ErrorConfigConverter;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import java.util.Optional;

public class WebserviceCallFactory extends AbstractBpmnElementExecutionFactory<WebServiceCall> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(WebServiceCall wsCall) {
    // A null config id becomes an empty string, so the call config never holds null.
    var wsCallConfig = new WebServiceCallConfig(
            Optional.ofNullable(wsCall.getWebServiceConfigId()).orElse(""),
            wsCall.getOperation(),
            wsCall.getProperties());
    var outputScript = toOutputScript(wsCall);
    // Service errors and timeouts get separate error configs; the timeout one ends up in the
    // executor's Timeout.
    var errorConfig = new ErrorConfigConverter().convert(wsCall.getServiceException());
    var timeoutErrorConfig = new ErrorConfigConverter().convert(wsCall.getTimeoutException());
    
    var config = new WebserviceCallExecutorConfig(wsCallConfig, wsCall.getCacheConfig(), outputScript, errorConfig, timeoutErrorConfig);
    return BpmnElementMetaInfo.create(config, WebserviceCallExecutor.class);
  }

  private static IvyScriptCode toOutputScript(WebServiceCall wsCall) {
    // The script first declares the element's out variable, then appends the user's output code,
    // so the executor can read the out variable after running it.
    return new IvyScriptCodeBuilder()
            .appendOutVariableDeclarationFor(wsCall)
            .append(wsCall.getOutput())
            .toScript();
  }

  @Override
  protected Class<WebServiceCall> getElementType() {
    return WebServiceCall.class;
  }

}
