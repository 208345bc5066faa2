package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IStartEventExecutor;
import ch.veltavan.ivy.richdialog.exec.RdMethodCallEvent;
import ch.veltavan.ivy.richdialog.exec.eventdispatch.UlcRuntimeEvent;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanelAPI;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.execution.IvyScriptResult;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Rich Dialog Start Element Executor.
 */
class DialogStartExecutor extends AbstractDialogProcessStartExecutor implements
        IStartEventExecutor<DialogStartConfig>
{
  /**
   * Used to create one initializer for each embedded dialog that is started.
   */
  @Inject
  private DiInjector injector;

  @Override
  public Object createProcessData(DialogStartConfig config, IBpmnExecutionContext context)
  {
    // The binding code is stored on the panel first; unlike the method start, no panel-to-data
    // binding runs here.
    setupBindings(config);
    disableUiEventsTemporaryIfConfigured(config.getIsDisableUiEvent());

    Object richDialogData = getOrCreateRichDialogData(config.getProcessDataType());
    // Both the out and param values are kept, because the param value feeds the embedded dialog
    // initialization below.
    IvyScriptResult result = executeParameterMapping(config, richDialogData);
    richDialogData = result.getValueOfOutVariable();
    Object param = result.getValueOfParamVariable();
    setupResultCalculationCode(config.getResultMappingCode());
    // Runs after the mapping, so embedded dialogs are initialized from the mapped data, not the
    // unmapped data.
    initializeEmbeddedDialogs(config, richDialogData, param);
    return richDialogData;
  }

  @Override
  public List<Variable> evaluateVariables(DialogStartConfig config)
  {
    Object richDialogData = getPanelApi().getRichDialogProcessData();
    RdMethodCallEvent.RdStartMethodCallEvent event = getStartMethodCallEvent();
    return ivyScriptExecutor.withValueForOutVariable(richDialogData)
            .withValueForParamVariable(event.getInputArguments()).evaluateVariables();
  }

  private void setupBindings(DialogStartConfig config)
  {
    // The up binding key holds the data-to-panel code and the down binding key holds the
    // panel-to-data code; the keys must match wherever they are read.
    getPanelApi().setAttribute("richdialog.runtimedata.UpDatabinding.code", config.getDataToPanelBindingCode());
    getPanelApi().setAttribute("richdialog.runtimedata.DownDatabinding.code", config.getPanelToDataBindingCode());
  }

  /**
   * Executes the output parameter mapping.
   *
   * @param config
   * @param richDialogData
   * @return The result of the mapping.
   */
  private IvyScriptResult executeParameterMapping(DialogStartConfig config, Object richDialogData)
  {
    RdMethodCallEvent.RdStartMethodCallEvent event = getStartMethodCallEvent();
    return executeParameterMapping(config.getParameterMappingCode(), richDialogData, event);
  }

  /**
   * Stores the result mapping code to the panel api.
   *
   * @param resultCalculationCode
   */
  private void setupResultCalculationCode(IvyScriptCode resultCalculationCode)
  {
    getPanelApi().setAttribute("richdialog.runtimedata.StartMethodResultCalculationCode",
            resultCalculationCode);
  }

  /**
   * Initialize all possible embedded dialogs.
   *
   * First the configured embedded dialog initializations are executed. Afterwards all embedded dialogs
   * which were not successfully initialized by a configuration are initialized without configuration.
   *
   * @param config
   * @param richDialogData
   * @param param
   */
  private void initializeEmbeddedDialogs(DialogStartConfig config, Object richDialogData, Object param)
  {
    IRichDialogPanelAPI panelApi = getPanelApi();
    // The configs are also kept on the panel as an attribute, not just used for this start.
    panelApi.setAttribute("richdialog.runtimedata.EmbeddedRdInitializations", config.getEmbeddedDialogInitConfigs());

    // The map must be modifiable, since panels that initialize successfully are removed from it
    // below.
    Map<String, IRichDialogPanel> allEmbeddedPanels = RichDialogUtil.getEmbeddedRichDialogPanelsInMap(getPanel());

    for (EmbeddedDialogInitConfig embeddedInitConfig : config.getEmbeddedDialogInitConfigs()) {
      ConfiguredEmbeddedDialogInitializer configuredEmbeddedInitializer = createConfiguredEmbeddedDialogInitializer(embeddedInitConfig, richDialogData, param);
      boolean successful = configuredEmbeddedInitializer.initialize();
      // Only a successful initialization removes the panel. A failed one falls through to
      // unconfigured initialization, and an id with no matching panel removes nothing.
      if (successful) {
        // dialog was successful initialized
        allEmbeddedPanels.remove(embeddedInitConfig.getTargetDialogFieldId());
      }
    }

    // Every panel left here, whether never configured or failed, is initialized without
    // configuration.
    for (String embeddedPanelFieldName : allEmbeddedPanels.keySet()) {
      IRichDialogPanel embeddedPanel = allEmbeddedPanels.get(embeddedPanelFieldName);

      UnconfiguredEmbeddedDialogInitializer unconfiguredEmbeddedInitializer = createUnconfiguredEmbeddedDialogInitializer(embeddedPanel, embeddedPanelFieldName);
      unconfiguredEmbeddedInitializer.initialize();
    }
  }

  /**
   * Creates an {@link ConfiguredEmbeddedDialogInitializer} for the current embedded dialog.
   * The {@link ConfiguredEmbeddedDialogInitializer} does configured initialization of the embedded dialog.
   *
   * @param embeddedInitConfig
   * @param richDialogData
   * @param param
   * @return the {@link ConfiguredEmbeddedDialogInitializer}
   */
  private ConfiguredEmbeddedDialogInitializer createConfiguredEmbeddedDialogInitializer(EmbeddedDialogInitConfig embeddedInitConfig, Object richDialogData, Object param)
  {
    // The initializer is bound to this dialog's panel, the config, and the mapped data and param.
    ConfiguredEmbeddedDialogInitializer configuredEmbeddedInitilizer = injector.getInstance(ConfiguredEmbeddedDialogInitializer.class)
            .setup(getPanel(), embeddedInitConfig, richDialogData, param);
    return configuredEmbeddedInitilizer;
  }

  /**
   * Creates an {@link UnconfiguredEmbeddedDialogInitializer} for the current embedded dialog.
   * The {@link UnconfiguredEmbeddedDialogInitializer} does unconfigured initialization of the embedded dialog.
   *
   * @param embeddedPanel
   * @param embeddedPanelFieldName
   * @return the {@link UnconfiguredEmbeddedDialogInitializer}
   */
  private UnconfiguredEmbeddedDialogInitializer createUnconfiguredEmbeddedDialogInitializer(IRichDialogPanel embeddedPanel, String embeddedPanelFieldName)
  {
    UnconfiguredEmbeddedDialogInitializer unconfiguredEmbeddedInitializer = injector.getInstance(UnconfiguredEmbeddedDialogInitializer.class)
                .setup(getPanel(), embeddedPanel, embeddedPanelFieldName);
    return unconfiguredEmbeddedInitializer;
  }

  private RdMethodCallEvent.RdStartMethodCallEvent getStartMethodCallEvent()
  {
    UlcRuntimeEvent event = getWidgetEvent();
    // The cast assumes the widget event came from a start method call; any other source event
    // throws ClassCastException.
    return (RdMethodCallEvent.RdStartMethodCallEvent) event.getSourceEvent();
  }
}
