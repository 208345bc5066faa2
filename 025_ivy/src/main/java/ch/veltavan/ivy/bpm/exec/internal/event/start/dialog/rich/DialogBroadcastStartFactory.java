/*
 * Builds the static configuration for a broadcast start. The element's output code, preceded by an
 * out variable declaration for the element, becomes the mapping script, and the configuration is
 * paired with DialogBroadcastStartExecutor in the element meta info.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogBroadcastStart;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

/**
 * <p>
 * Creates executors for {@link RichDialogBroadcastStart}.
 * </p>
 */
public class DialogBroadcastStartFactory extends AbstractBpmnElementExecutionFactory<RichDialogBroadcastStart>
{
  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(RichDialogBroadcastStart startElement)
  {
    DialogBroadcastStartConfig config = new DialogBroadcastStartConfig(getOutputScript(startElement));
    return BpmnElementMetaInfo.create(config, DialogBroadcastStartExecutor.class);
  }

  protected Class<RichDialogBroadcastStart> getElementType()
  {
    return RichDialogBroadcastStart.class;
  }

  private IvyScriptCode getOutputScript(RichDialogBroadcastStart startElement)
  {
    // The declaration comes first so the user's output code runs with out already declared for
    // this element.
    return new IvyScriptCodeBuilder().appendOutVariableDeclarationFor(startElement).append(startElement.getOutput()).toScript();
  }
}
