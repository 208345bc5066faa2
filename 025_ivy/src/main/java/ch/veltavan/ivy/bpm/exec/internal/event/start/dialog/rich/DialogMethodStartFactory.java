/*
 * Turns a rich dialog method start element into execution meta info and pairs it with
 * DialogMethodStartExecutor. It compiles the element's parameter and result mappings into scripts
 * and reads the root process's raw data type and the UI-event flag.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogMethodStart;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

/**
 * Rich Dialog Method Start Element Factory.
 */
public class DialogMethodStartFactory extends AbstractBpmnElementExecutionFactory<RichDialogMethodStart>
{

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(RichDialogMethodStart processElement)
  {
    // Argument order is output script, result script, data type, then the UI-event flag; the
    // executor uses the output script as its parameter mapping.
    DialogMethodStartConfig config = new DialogMethodStartConfig(getOutputScript(processElement),
            getResultMappingScript(processElement), processElement.getRootProcess().getDataType().getRawType(),
            processElement.areUiEventsDisabled());

    return BpmnElementMetaInfo.create(config, DialogMethodStartExecutor.class);
  }

  private IvyScriptCode getOutputScript(RichDialogMethodStart startElement)
  {
    return new IvyScriptCodeBuilder().append(startElement.getParameterMappings()).toScript();
  }

  private IvyScriptCode getResultMappingScript(RichDialogMethodStart startElement)
  {
    // The result variable declared from the method signature is placed ahead of the result
    // mappings, so it exists before those mappings run.
    return new IvyScriptCodeBuilder().appendResultVariableDeclarationFor(startElement.getSignature())
            .append(startElement.getResultMappings()).toScript();
  }

  @Override
  protected Class<RichDialogMethodStart> getElementType()
  {
    return RichDialogMethodStart.class;
  }

}
