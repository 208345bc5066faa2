/*
 * Holds the output mapping script that DialogEventStartFactory builds and DialogEventStartExecutor
 * runs when a dialog event starts.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.dialog.html;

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
