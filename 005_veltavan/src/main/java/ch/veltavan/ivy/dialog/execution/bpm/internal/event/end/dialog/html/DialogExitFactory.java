/*
 * Registers the HTML dialog exit element. Each HtmlDialogExit maps to meta info with a null config
 * and DialogExitExecutor as its executor, which matches that executor's Void config type.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.event.end.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.element.event.end.dialog.html.HtmlDialogExit;

public class DialogExitFactory extends AbstractBpmnElementExecutionFactory<HtmlDialogExit>
{
  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(HtmlDialogExit endElement)
  {
    return BpmnElementMetaInfo.create(null, DialogExitExecutor.class);
  }

  @Override
  protected Class<HtmlDialogExit> getElementType()
  {
    return HtmlDialogExit.class;
  }
}
