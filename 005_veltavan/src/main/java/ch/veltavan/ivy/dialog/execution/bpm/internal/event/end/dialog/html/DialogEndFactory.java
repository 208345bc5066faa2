/*
 * Registers the HTML dialog end element with the engine. For each HtmlDialogEnd it builds meta
 * info with no configuration and names DialogEndExecutor as the class to run, which matches that
 * executor's Void config.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.event.end.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.element.event.end.dialog.html.HtmlDialogEnd;

public class DialogEndFactory extends AbstractBpmnElementExecutionFactory<HtmlDialogEnd>
{
  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(HtmlDialogEnd endElement)
  {
    return BpmnElementMetaInfo.create(null, DialogEndExecutor.class);
  }

  @Override
  protected Class<HtmlDialogEnd> getElementType()
  {
    return HtmlDialogEnd.class;
  }
}
