package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich;

import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

/**
 * <p>
 * Process start configuration information to be executed at runtime while executing a {@link RichDialogEventStart}. Instances of this class are
 * provided by
 * the respective factory.
 * </p>
 * 
 */
class DialogEventStartConfig
{
  /**
   * Type name used to create the data object when the panel has none yet.
   */
  private final String processDataType;

  /**
   * Script whose out variable is declared for the start element, followed by the element's output
   * code.
   */
  private final IvyScriptCode outputMappingCode;

  /**
   * @param outputMappingCode
   *          the output mapping (also known as <i>Data Mapping</i>) from the given <code>panel</code> to the dialog's <i>process data</i> (resp.
   *          data object)
   * @param processDataType
   *          the data type of the process (resp. {@code RichDialogProcess}, see {@link IProcess#getDataType()})
   */
  DialogEventStartConfig(IvyScriptCode outputMappingCode, String processDataType)
  {
    // Note the argument order: output script first, then data type.
    this.outputMappingCode = outputMappingCode;
    this.processDataType = processDataType;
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
   * Gets the output mapping script (<i>data mapping</i>) from <code>panel</code> to process data.
   * </p>
   */
  IvyScriptCode getOutputMappingCode()
  {
    return outputMappingCode;
  }

}
