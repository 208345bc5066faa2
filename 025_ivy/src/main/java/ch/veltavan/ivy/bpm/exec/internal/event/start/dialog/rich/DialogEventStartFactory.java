/*
 * Builds the static configuration for an event start from the element's output mapping script and
 * the raw data type name of its root process. The configuration is paired with
 * DialogEventStartExecutor in the element meta info.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogEventStart;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

/**
 * <p>
 * Creates executors for {@link RichDialogEventStart}.
 * </p>
 */
public class DialogEventStartFactory extends AbstractBpmnElementExecutionFactory<RichDialogEventStart>
{
  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(RichDialogEventStart startElement)
  {
    // The raw type name is what the executor later uses to create dialog data when the panel has
    // none.
    DialogEventStartConfig config = new DialogEventStartConfig(getOutputScript(startElement), startElement.getRootProcess().getDataType().getRawType());
    return BpmnElementMetaInfo.create(config, DialogEventStartExecutor.class);
  }

  protected Class<RichDialogEventStart> getElementType()
  {
    return RichDialogEventStart.class;
  }

  private IvyScriptCode getOutputScript(RichDialogEventStart startElement)
  {
    // The out variable declaration comes before the user's output code, so that code runs with out
    // declared for this element.
    return new IvyScriptCodeBuilder().appendOutVariableDeclarationFor(startElement).append(startElement.getOutput()).toScript();
  }
}
