/*
 * Runs the start of a rich dialog method call. It optionally disables UI events, obtains the
 * dialog's process data and applies panel-to-data binding. It then maps the call's input arguments
 * into that data and stores the result mapping code in the process request. The source of the
 * triggering widget event must be an RdMethodCallEvent, whose input arguments feed both the
 * parameter mapping and the variable evaluation.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IStartEventExecutor;
import ch.veltavan.ivy.richdialog.exec.RdMethodCallEvent;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.UlcRuntimeEvent;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import java.util.List;

/**
 * Rich Dialog Method Start Element Executor.
 */
class DialogMethodStartExecutor extends AbstractDialogProcessStartExecutor implements
        IStartEventExecutor<DialogMethodStartConfig>
{
  @Override
  public Object createProcessData(DialogMethodStartConfig config, IBpmnExecutionContext context)
  {
    disableUiEventsTemporaryIfConfigured(config.isDisableUiEvent());

    Object richDialogData = getOrCreateRichDialogData(config.getProcessDataType());
    // Binding runs before the parameter mapping and its output is the mapping's input, so if both
    // set the same value, the mapped argument is what ends up in the returned data.
    richDialogData = executePanelToDataBinding(richDialogData);
    richDialogData = executeParameterMapping(config.getOutputMappingCode(), richDialogData);
    // The dialog start keeps this code as a panel attribute, but a method start keeps it as a
    // request parameter.
    setupResultCalculationCode(config.getResultMappingCode());
    return richDialogData;
  }

  @Override
  public List<Variable> evaluateVariables(DialogMethodStartConfig config)
  {
    Object richDialogData = getPanelApi().getRichDialogProcessData();
    RdMethodCallEvent event = getMethodCallEvent();
    // Evaluates with the same out and param values the mapping uses: the panel's process data and
    // the call's input arguments.
    return ivyScriptExecutor.withValueForOutVariable(richDialogData)
            .withValueForParamVariable(event.getInputArguments()).evaluateVariables();
  }

  /**
   * Executes the output parameter mapping.
   *
   * @param outputMappingCode
   * @param richDialogData
   * @return The updated dialog data.
   */
  private Object executeParameterMapping(IvyScriptCode outputMappingCode, Object richDialogData)
  {
    RdMethodCallEvent event = getMethodCallEvent();

    return super.executeParameterMapping(outputMappingCode, richDialogData, event).getValueOfOutVariable();
  }

  /**
   * Stores the result mapping code in the process request.
   *
   * @param resultCalculationCode
   */
  private void setupResultCalculationCode(IvyScriptCode resultCalculationCode)
  {
    processRequest.setParameter("ch.veltavan.ivy.richdialog.MethodResultAction", resultCalculationCode);
  }

  private RdMethodCallEvent getMethodCallEvent()
  {
    UlcRuntimeEvent event = getWidgetEvent();
    // The cast throws ClassCastException if the widget event's source is not a method call event.
    return (RdMethodCallEvent) event.getSourceEvent();
  }
}
