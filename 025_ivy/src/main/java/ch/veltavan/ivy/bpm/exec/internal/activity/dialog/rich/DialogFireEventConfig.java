/*
 * Holds the fire-event script built by DialogFireEventFactory for DialogFireEventExecutor to run.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.dialog.rich;

import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

class DialogFireEventConfig
{

  private final IvyScriptCode script;

  DialogFireEventConfig(IvyScriptCode script)
  {
    this.script = script;
  }

  IvyScriptCode getScript()
  {
    return this.script;
  }

}
