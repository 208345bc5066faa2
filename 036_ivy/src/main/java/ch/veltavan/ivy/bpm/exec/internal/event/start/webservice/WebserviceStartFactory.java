/*
 * Turns a web service start element into the configuration that WebserviceStartExecutor runs. The
 * configuration holds the raw process data type of the root process, a script declaring the param
 * variable for the start's signature, a script with the start's parameter mappings, and the
 * start's required permissions.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.webservice;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;

public class WebserviceStartFactory extends AbstractBpmnElementExecutionFactory<WebserviceStart> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(WebserviceStart startElement) {
    // The two scripts are kept apart because param is filled from the request between their runs.
    var config = new WebserviceStartConfig(
            startElement.getRootProcess().getDataType().getRawType(),
            new IvyScriptCodeBuilder().appendParamVariableDeclarationFor(startElement.getSignature()).toScript(),
            new IvyScriptCodeBuilder().append(startElement.getParameterMappings()).toScript(),
            startElement.getRequiredPermissions());
    return BpmnElementMetaInfo.create(config, WebserviceStartExecutor.class);
  }

  @Override
  protected Class<WebserviceStart> getElementType() {
    return WebserviceStart.class;
  }
}
