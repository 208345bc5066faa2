/*
 * Holds the script assembled by DialogScriptFactory for DialogScriptExecutor; the reference is
 * fixed at construction.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.dialog.rich;

import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

class DialogScriptConfig
{

  private final IvyScriptCode script;

  DialogScriptConfig(IvyScriptCode script)
  {
    this.script = script;
  }

  IvyScriptCode getScript()
  {
    return this.script;
  }

}
