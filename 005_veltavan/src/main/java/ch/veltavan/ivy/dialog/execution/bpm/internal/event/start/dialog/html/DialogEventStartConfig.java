/*
 * Immutable holder for the script that maps dialog data onto the process data of a dialog event
 * start. DialogEventStartFactory builds it, and DialogEventStartExecutor runs it.
 */
package ch.veltavan.ivy.dialog.execution.bpm.internal.event.start.dialog.html;

import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

class DialogEventStartConfig
{
  private final IvyScriptCode outputMappingCode;

  DialogEventStartConfig(IvyScriptCode outputMappingCode)
  {
    this.outputMappingCode = outputMappingCode;
  }

  IvyScriptCode getOutputMappingCode()
  {
    return outputMappingCode;
  }
}
