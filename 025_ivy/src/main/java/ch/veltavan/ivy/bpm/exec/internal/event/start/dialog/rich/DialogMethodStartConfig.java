package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich;

import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

/**
 * <p>
 * Process start configuration information to be executed at runtime while executing a {@link RichDialogMethodStart}. Instances of this class are
 * provided by
 * the respective factory.
 * </p>
 */
class DialogMethodStartConfig
{
  /**
   * Type name used to create the data object when the panel has none yet.
   */
  private final String processDataType;

  private final IvyScriptCode outputMappingCode;

  /**
   * Runs in the opposite direction from the output mapping: from process data or dialog output
   * data back to the panel.
   */
  private final IvyScriptCode resultMappingCode;

  /**
   * True means UI events on the panel are to be disabled temporarily while the method's process
   * runs.
   */
  private final boolean isDisableUiEvent;

  /**
   * @param outputMappingCode
   *          the output mapping (also known as <i>Data Mapping</i>) from the given <code>panel</code> to the dialog's <i>process data</i> (resp.
   *          data object)
   * @param processDataType
   *          the data type of the process (resp. {@code RichDialogProcess}, see {@link IProcess#getDataType()})
   */
  DialogMethodStartConfig(IvyScriptCode outputMappingCode, IvyScriptCode resultMappingCode, String processDataType, boolean isDisableUiEvent)
  {
    this.outputMappingCode = outputMappingCode;
    this.resultMappingCode = resultMappingCode;
    this.processDataType = processDataType;
    this.isDisableUiEvent = isDisableUiEvent;
  }

  /**
   * <p>
   * Gets the output mapping script (<i>data mapping</i>) from <code>panel</code> to process data.
   * </p>
   */
  IvyScriptCode getOutputMappingCode()
  {
    return outputMappingCode;
  }

  /**
   * <p>
   * Gets the result mapping script (<i>data mapping</i>) from process data (or rd output data) to <code>panel</code>.
   * </p>
   */
  IvyScriptCode getResultMappingCode()
  {
    return resultMappingCode;
  }

  /**
   * <p>
   * Gets the type of the <i>process data</i> (resp. data object) that this {@code RichDialogProcess} uses.
   * </p>
   */
  String getProcessDataType()
  {
    return processDataType;
  }

  /**
   * <p>
   * Gets if UI events must be disabled while processing.
   * </p>
   */
  boolean isDisableUiEvent()
  {
    return isDisableUiEvent;
  }

}
