/*
 * Runs a Rich Dialog event start the same way as the broadcast start. The difference is that
 * missing dialog data is first created from the configured process data type and registered on the
 * panel, and only then are binding and mapping applied. The parameter variable keeps the
 * superclass default, named object and of type Object.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IStartEventExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import java.util.List;

/**
 * <p>
 * Executes a {@link RichDialogEventStart} by getting or creating the {@link RichDialogProcessData} instance and binding values of the given Rich Dialog's
 * {@link IRichDialogPanel} to the dialog's <i>process data</i> (resp. data object) field.
 * </p>
 */
class DialogEventStartExecutor extends AbstractDialogProcessStartExecutor
        implements IStartEventExecutor<DialogEventStartConfig>
{
  @Override
  public Object createProcessData(DialogEventStartConfig config, IBpmnExecutionContext context)
  {
    // When the panel holds no data yet, a new instance of the configured type is created and
    // registered on it.
    Object richDialogData = getOrCreateRichDialogData(config.getProcessDataType());

    richDialogData = executePanelToDataBinding(richDialogData);
    richDialogData = executeParameterMapping(config.getOutputMappingCode(), richDialogData);

    return richDialogData;
  }

  @Override
  public List<Variable> evaluateVariables(DialogEventStartConfig config)
  {
    // Reads the panel data without creating it, so this can be null before any start has run; the
    // param tuple is passed even when null.
    Object richDialogData = getPanelApi().getRichDialogProcessData();
    Tuple param = getEventParameter();

    return ivyScriptExecutor
            .withValueForInVariable(richDialogData)
            .withValueForParamVariable(param)
            .evaluateVariables();
  }

  private Object executeParameterMapping(IvyScriptCode outputMappingCode, Object richDialogData)
  {
    BpmIvyScriptExecutor executor = ivyScriptExecutor.withValueForInVariable(richDialogData);
    Tuple param = getEventParameter();
    // An event without a parameter leaves the param variable unset.
    if (param != null)
    {
      executor = executor.withValueForParamVariable(param);
    }
    return executor
            .forScript(outputMappingCode)
            .execute()
            .getValueOfOutVariable();
  }

}
