/*
 * Holds, unchanged after construction, what DialogStartExecutor needs for a dialog start: the
 * mapping and binding scripts, the process data type name, the UI-event flag and the embedded
 * dialog init configs.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich;

import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import java.util.List;

/**
 * Stores configured data of a dialog start.
 * 
 */
final class DialogStartConfig
{
  private final IvyScriptCode parameterMappingCode;
  private final IvyScriptCode resultMappingCode;
  /**
   * Raw type name of the root process data; the executor passes it on to get or create the dialog
   * data.
   */
  private final String processDataType;
  private final boolean isDisableUiEvent;
  /**
   * The executor stores this under the DownDatabinding panel attribute, while
   * dataToPanelBindingCode goes under UpDatabinding.
   */
  private final IvyScriptCode panelToDataBindingCode;
  private final IvyScriptCode dataToPanelBindingCode;
  /**
   * Kept as the caller's list rather than a copy; the executor walks it in order and also
   * publishes it as a panel attribute.
   */
  private final List<EmbeddedDialogInitConfig> embeddedDialogInitConfigs;

  DialogStartConfig(String processDataType, IvyScriptCode parameterMappingCode,
          IvyScriptCode resultMappingCode, boolean isDisableUiEvent, IvyScriptCode panelToDataBindingCode,
          IvyScriptCode dataToPanelBindingCode, List<EmbeddedDialogInitConfig> embeddedDialogInitConfigs)
  {
    this.parameterMappingCode = parameterMappingCode;
    this.resultMappingCode = resultMappingCode;
    this.panelToDataBindingCode = panelToDataBindingCode;
    this.dataToPanelBindingCode = dataToPanelBindingCode;
    this.isDisableUiEvent = isDisableUiEvent;
    this.processDataType = processDataType;
    this.embeddedDialogInitConfigs = embeddedDialogInitConfigs;
  }

  IvyScriptCode getParameterMappingCode()
  {
    return parameterMappingCode;
  }

  IvyScriptCode getResultMappingCode()
  {
    return resultMappingCode;
  }

  IvyScriptCode getPanelToDataBindingCode()
  {
    return panelToDataBindingCode;
  }

  IvyScriptCode getDataToPanelBindingCode()
  {
    return dataToPanelBindingCode;
  }

  boolean getIsDisableUiEvent()
  {
    return isDisableUiEvent;
  }

  String getProcessDataType()
  {
    return processDataType;
  }

  List<EmbeddedDialogInitConfig> getEmbeddedDialogInitConfigs()
  {
    return embeddedDialogInitConfigs;
  }
}
