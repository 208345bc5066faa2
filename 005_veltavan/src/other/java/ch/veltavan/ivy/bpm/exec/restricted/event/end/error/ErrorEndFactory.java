/*
 * Builds execution metadata for error end events. It turns the error expression and the element's
 * own script into script code and bundles them with the error code in an ErrorEndConfig. It then
 * binds that config to ErrorEndExecutor. It claims ErrorEnd elements, subclasses included, except
 * those whose root process is an HTML dialog.
 */
package ch.veltavan.ivy.bpm.exec.restricted.event.end.error;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.IBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.process.model.element.event.end.value.ErrorDefinition;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class ErrorEndFactory implements IBpmnElementExecutionFactory<ErrorEnd>
{
  @Override
  public IBpmnElementMetaInfo<?,?> createElementMetaInfo(ErrorEnd endElement)
  {
    ErrorDefinition errorDefinition = endElement.getErrorDefinition();
    // The error expression becomes the script whose result is the error cause, and the element's
    // script becomes the handler that runs after the error is built.
    IvyScriptCode errorObjectExpr = new IvyScriptCodeBuilder()
            .append(errorDefinition.getErrorExpression())
            .toScript();
    IvyScriptCode handlerScriptCode = new IvyScriptCodeBuilder()
            .append(endElement.getScriptCode())
            .toScript();
    ErrorEndConfig config = new ErrorEndConfig(errorObjectExpr, 
                                               errorDefinition.getErrorCode(),
                                               handlerScriptCode);
    return BpmnElementMetaInfo.create(config, ErrorEndExecutor.class);
  }

  @Override
  public boolean isResponsibleFor(NodeElement element)
  {
    if (!ErrorEnd.class.isAssignableFrom(element.getClass()))
    {
      return false;
    }
    return ! ProcessKind.HTML_DIALOG.equals(element.getRootProcess().getKind());
  }
  
}
