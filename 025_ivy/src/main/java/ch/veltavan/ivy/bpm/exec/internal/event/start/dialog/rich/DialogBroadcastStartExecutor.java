/*
 * Runs a Rich Dialog broadcast start. It takes the dialog data the firing panel already holds and
 * applies panel-to-data binding. It then runs the output mapping script with that data as in and,
 * when present, the broadcast's parameter as a tuple param, and returns the script's out value as
 * the process data. The type of the broadcast parameter comes from the dialog's accepted broadcast
 * declaration, not from the Object default.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IStartEventExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.richdialog.config.IProcessBasedRichDialog;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.iface.IRdAcceptedBroadcastEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodParameterDesc;
import ch.veltavan.ivy.richdialog.exec.RdEvent;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.List;

/**
 * <p>
 * Executes a {@link RichDialogBroadcastStart} by taking the {@link RichDialogProcessData} of the firing Rich Dialog and binding values of its
 * {@link IRichDialogPanel} to the dialog's <i>process data</i> (resp. data object) field.
 * </p>
 */
class DialogBroadcastStartExecutor extends AbstractDialogProcessStartExecutor
        implements IStartEventExecutor<DialogBroadcastStartConfig>
{
  @Override
  public Object createProcessData(DialogBroadcastStartConfig config, IBpmnExecutionContext context)
  {
    // receive process start dialog data object from the Rich Dialog that fires the broadcast event
    Object richDialogData = getPanelApi().getRichDialogProcessData();

    // The mapping runs on the data returned by the binding, so the panel's current values reach
    // the script.
    richDialogData = executePanelToDataBinding(richDialogData);
    richDialogData = executeParameterMapping(config.getOutputMappingCode(), richDialogData);

    return richDialogData;
  }

  @Override
  public List<Variable> evaluateVariables(DialogBroadcastStartConfig config)
  {
    // Unlike createProcessData, neither binding nor mapping runs here, and the param tuple is
    // passed even when it is null.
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

  /**
   * getEventParameter calls this only when the event and its parameter are both non-null. For
   * example, a broadcast "refresh" whose accepted declaration has a parameter "id" of type String
   * gives a variable named id whose class is resolved from the name String.
   */
  @Override
  protected ch.veltavan.ivy.scripting.util.Variable getEventParamVariable(RdEvent richDialogEvent, IIvyScriptClassRepository repository)
  {
    String broadcastName = richDialogEvent.getEventName();
    IProcessBasedRichDialog rd = getRichDialog();
    IRdAcceptedBroadcastEventDesc broadcastDesc = rd.getAcceptedBroadcastEvent(broadcastName);
    // A broadcast that this dialog does not accept, or one without a parameter, is rejected with
    // an IllegalArgumentException.
    if (broadcastDesc == null)
    {
      throw new IllegalArgumentException("Broadcast <" + broadcastName +
              "> must be an accepted broadcast of <" + rd + ">!");
    }

    IRdMethodParameterDesc broadcastParam = broadcastDesc.getParameter();
    if (broadcastParam == null)
    {
      throw new IllegalArgumentException("Broadcast <" + broadcastName +
              "> must define a parameter!");
    }
    String paramName = broadcastParam.getName();
    String paramType = broadcastParam.getType();

    return new ch.veltavan.ivy.scripting.util.Variable(paramName, repository.getIvyClassForName(paramType));
  }

  private IProcessBasedRichDialog getRichDialog()
  {
    // The cast assumes that the panel's dialog is process based; any other IRichDialog adapter
    // fails with a ClassCastException.
    return (IProcessBasedRichDialog) getPanelApi().getAdapter(IRichDialog.class);
  }

}
