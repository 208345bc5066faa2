/*
 * Binds the error end elements of HTML dialog processes to DialogErrorExitExecutor. It lets
 * ErrorEndFactory build the element's meta info and keeps that config, so the dialog variant has
 * the same error settings, and it replaces only the executor class.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.event.end.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.IBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.event.end.error.ErrorEndConfig;
import ch.veltavan.ivy.bpm.exec.restricted.event.end.error.ErrorEndFactory;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;

public class DialogErrorExitFactory implements IBpmnElementExecutionFactory<ErrorEnd>
{

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(ErrorEnd endElement)
  {
    IBpmnElementMetaInfo<?, ?> elementMetaInfo = new ErrorEndFactory().createElementMetaInfo(endElement);
    return BpmnElementMetaInfo.create((ErrorEndConfig) elementMetaInfo.getConfig(), DialogErrorExitExecutor.class);
  }

  @Override
  public boolean isResponsibleFor(NodeElement element)
  {
    // Any ErrorEnd subclass passes the type check. The element is then claimed only when its root
    // process is of kind HTML_DIALOG, so error ends in other process kinds are not claimed here.
    if (!ErrorEnd.class.isAssignableFrom(element.getClass()))
    {
      return false;
    }
    return ProcessKind.HTML_DIALOG.equals(element.getRootProcess().getKind());
  }

}
