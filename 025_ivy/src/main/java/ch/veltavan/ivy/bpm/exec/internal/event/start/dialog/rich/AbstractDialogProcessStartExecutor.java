package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich;

import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.ProcessDataCreator;
import ch.veltavan.ivy.richdialog.exec.RdEvent;
import ch.veltavan.ivy.richdialog.exec.RdMethodCallEvent;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.UlcRuntimeEvent;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.exec.request.IRichDialogProcessRequest;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.execution.IvyScriptResult;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.Variable;

import javax.inject.Inject;

/**
 * <p>
 * Superclass for process start executors that are fired from a Rich Dialog.
 * </p>
 */
class AbstractDialogProcessStartExecutor
{
  @Inject
  protected IRichDialogProcessRequest processRequest;

  @Inject
  private ProcessDataCreator processDataCreator;

  @Inject
  protected BpmIvyScriptExecutor ivyScriptExecutor;

  @Inject
  private PanelToDataBindingExecutor dataBindingExecutor;

  @Inject
  private IIvyScriptClassRepository ivyScriptClassRepository;

  /**
   * Gets the {@code RichDialogProcessData} from the panel. If <code>null</code>, creates a new instance of the given <code>processDataType</code>
   * and registers it on the respective panel.
   */
  protected Object getOrCreateRichDialogData(String processDataType)
  {
    Object richDialogData = getPanelApi().getRichDialogProcessData();
    if (richDialogData == null)
    {
      richDialogData = processDataCreator.createProcessData(processDataType);
      // Data is created only when the panel has none. An existing data object is reused and never
      // replaced.
      getPanelApi().setAttribute("richdialog.runtimedata.RichDialogProcessData", richDialogData);
    }

    return richDialogData;
  }

  /**
   * Executes parameter mapping of a process start.
   * 
   * @param event
   *          the {@code RdMethodCallEvent} (containing the input arguments as parameter)
   */
  protected IvyScriptResult executeParameterMapping(IvyScriptCode parameterMappingCode, Object richDialogData,
          RdMethodCallEvent event)
  {
    // The out variable receives the dialog data, and the param variable receives the method call's
    // input arguments.
    return ivyScriptExecutor
          .withValueForOutVariable(richDialogData)
          .withValueForParamVariable(event.getInputArguments())
          .forScript(parameterMappingCode).execute();
  }

  protected IRichDialogPanel getPanel()
  {
    IRichDialogPanel panel = processRequest.getPanel();
    return panel;
  }

  /**
   * Gets the {@code IRichDialogPanelAPI} of the dialog that started the process.
   */
  protected IRichDialogPanelAPI getPanelApi()
  {
    return getPanel().getPanelAPI();
  }

  protected UlcRuntimeEvent getWidgetEvent()
  {
    // The widget event travels as a request parameter under this key. Any other type stored there
    // fails the cast.
    UlcRuntimeEvent widgetEvent = (UlcRuntimeEvent) processRequest.getParameter("ch.veltavan.ivy.richdialog.UlcWidgetEvent");
    return widgetEvent;
  }

  /**
   * Performs <i>Panel-To-Data</i> databinding from the panel to the given <code>richDialogData</code>.
   */
  protected Object executePanelToDataBinding(Object richDialogData)
  {
    return dataBindingExecutor.forPanel(getPanelApi()).withRichDialogData(richDialogData).execute();
  }

  protected Tuple getEventParameter()
  {
    RdEvent richDialogEvent = getRichDialogEvent();
    // Returns null when the source event is not an RdEvent or carries no parameter. Callers must
    // handle null.
    if (richDialogEvent != null && richDialogEvent.getParameter() != null)
    {
      Variable param = getEventParamVariable(richDialogEvent, ivyScriptClassRepository);

      MetaType<?> paramFieldType = param.getType().getMetaType();
      // Wraps the single event parameter in a one-field tuple named after the variable. With the
      // default variable, this gives a tuple whose field "object" holds the parameter.
      MetaType.MetaTypeTuple paramTupleType = MetaType.tupleOf(new MetaType[] { paramFieldType }, new String[] { param.getName() });
      Tuple paramValue = Tuple.createInitialized(paramTupleType, new Object[] { richDialogEvent.getParameter() });

      return paramValue;
    }
    return null;
  }

  private RdEvent getRichDialogEvent()
  {
    UlcRuntimeEvent widgetEvent = getWidgetEvent();
    // getWidgetEvent must not return null here. Source events other than RdEvent yield null.
    if (widgetEvent.getSourceEvent() instanceof RdEvent)
    {
      RdEvent rdEvent = (RdEvent) widgetEvent.getSourceEvent();
      return rdEvent;
    }
    return null;
  }

  /**
   * <p>
   * Gets the parameter of a RichDialog event as Variable.
   * </p>
   * <p>
   * This is the default implementation that could be overwritten if a process start event expects a more concrete
   * type in the param field.
   * </p>
   * 
   * @param richDialogEvent
   *          RichDialog related event
   * @param repository
   *          the script class repository
   * @return default param variable of type <code>Object</code>.
   */
  protected Variable getEventParamVariable(RdEvent richDialogEvent, IIvyScriptClassRepository repository)
  {
    // Default variable is named "object" and typed as the repository's object class. Subclasses
    // override this to supply a concrete parameter type.
    return new Variable("object", repository.getObjectClass());
  }

  /**
   * <p>
   * Temporarily disables the UI events on the panel, if configured.
   * </p>
   * 
   * @param isDisableUiEvent
   *          whether the UI events should be disabled
   */
  protected void disableUiEventsTemporaryIfConfigured(boolean isDisableUiEvent)
  {
    if (isDisableUiEvent)
    {
      // When the flag is false, UI events stay enabled.
      getPanelApi().disableUiEventsTemporary();
    }
  }

}
