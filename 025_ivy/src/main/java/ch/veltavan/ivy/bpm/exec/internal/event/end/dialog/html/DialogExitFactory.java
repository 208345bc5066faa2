/*
 * Supplies execution meta info for HtmlDialogExit process elements, tying each one to
 * DialogExitExecutor through the generic factory base it extends.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.element.event.end.dialog.html.HtmlDialogExit;

/**
 * Execution Factory for the {@link HtmlDialogExit}.
 */
public class DialogExitFactory extends AbstractBpmnElementExecutionFactory<HtmlDialogExit>
{
  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(HtmlDialogExit endElement)
  {
    // The element passed in is never read, so every HtmlDialogExit gets the same meta info; the
    // first argument stays null.
    return BpmnElementMetaInfo.create(null, DialogExitExecutor.class);
  }

  @Override
  protected Class<HtmlDialogExit> getElementType()
  {
    return HtmlDialogExit.class;
  }
}
