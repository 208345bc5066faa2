package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.rich;

import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

/**
 * <p>
 * Process start configuration information to be executed at runtime while executing a {@link RichDialogBroadcastStart}. Instances of this
 * class are provided by
 * the respective factory.
 * </p>
 * 
 */
class DialogBroadcastStartConfig
{
  /**
   * Immutable. This is the only setting a broadcast start needs, since it reuses the firing
   * dialog's existing data instead of creating one.
   */
  private final IvyScriptCode outputMappingCode;

  /**
   * @param outputMappingCode
   *          script to execute in order to generate the output (<i>data mapping</i>) from dialog to process variables
   */
  DialogBroadcastStartConfig(IvyScriptCode outputMappingCode)
  {
    this.outputMappingCode = outputMappingCode;
  }

  /**
   * <p>
   * Gets the script to execute in order to generate the output (<i>data mapping</i>) from dialog to process variables.
   * </p>
   */
  IvyScriptCode getOutputMappingCode()
  {
    return outputMappingCode;
  }

}
