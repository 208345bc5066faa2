/*
 * Builds the run-time configuration of a web service end. For each web service start in the end's
 * process, it compiles one script that declares the result variable for the start's signature and
 * then runs the start's result mappings. The scripts are keyed by the start's link path and handed
 * to WebserviceEndExecutor.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.webservice;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.event.end.WebserviceEnd;
import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import java.util.HashMap;
import java.util.Map;

public class WebserviceEndFactory extends AbstractBpmnElementExecutionFactory<WebserviceEnd> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(WebserviceEnd endElement) {
    Map<String, IvyScriptCode> resultMappings = new HashMap<>();
    // Starts that share a link path overwrite each other in the map, so the last one found wins.
    for (WebserviceStart start : endElement.getWebServiceProcess().search().type(WebserviceStart.class).find()) {
      resultMappings.put(start.getRequestPath().getLinkPath(), new IvyScriptCodeBuilder()
              .appendResultVariableDeclarationFor(start.getSignature())
              .append(start.getResultMappings())
              .toScript());
    }
    return BpmnElementMetaInfo.create(new WebserviceEndConfig(resultMappings), WebserviceEndExecutor.class);
  }

  @Override
  protected Class<WebserviceEnd> getElementType() {
    return WebserviceEnd.class;
  }
}
