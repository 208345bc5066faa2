/*
 * Builds execution meta info for error end elements. It compiles the element's error expression
 * and its script code into IvyScript code, packs both with the error code into an ErrorEndConfig,
 * and names ErrorEndExecutor as the executor class. Only ErrorEnd elements outside HTML dialog
 * processes are accepted.
 */
package ch.veltavan.ivy.bpm.exec.restricted.event.end.error;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.IBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;

@SuppressWarnings("restriction")
public class ErrorEndFactory implements IBpmnElementExecutionFactory<ErrorEnd> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(ErrorEnd endElement) {
    var errorDefinition = endElement.getErrorDefinition();
    var errorObjectExpr = new IvyScriptCodeBuilder()
            .append(errorDefinition.getErrorExpression())
            .toScript();
    var handlerScriptCode = new IvyScriptCodeBuilder()
            .append(endElement.getScriptCode())
            .toScript();
    ErrorEndConfig config = new ErrorEndConfig(
            errorObjectExpr,
            errorDefinition.getErrorCode(),
            handlerScriptCode);

    return BpmnElementMetaInfo.create(config, ErrorEndExecutor.class);
  }

  @Override
  public boolean isResponsibleFor(NodeElement element) {
    // isAssignableFrom also accepts subclasses of ErrorEnd.
    if (!ErrorEnd.class.isAssignableFrom(element.getClass())) {
      return false;
    }

    // Error ends whose root process is an HTML dialog are rejected here.
    return !ProcessKind.HTML_DIALOG.equals(element.getRootProcess().getKind());
  }

}
