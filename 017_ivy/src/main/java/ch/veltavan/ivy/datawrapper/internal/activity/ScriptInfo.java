/*
 * Exposes the script step's "execute as system" flag by reading and writing the sudo property of
 * the Script element held by the containing data wrapper.
 */
package ch.veltavan.ivy.datawrapper.internal.activity;

import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.DataWrapperStep;
import ch.veltavan.ivy.datawrapper.activity.IScriptInfo;
import ch.veltavan.ivy.datawrapper.internal.ActionInfo;
import ch.veltavan.ivy.process.model.element.activity.Script;

public class ScriptInfo extends ActionInfo implements IScriptInfo
{

  public ScriptInfo(DataWrapperStep dw)
  {
    super(dw);
  }

  @Override
  public boolean getExecuteAsSystem()
  {
    return getScriptElement().isSudo();
  }

  @Override
  public void setExecuteAsSystem(boolean executeAsSystem)
  {
    getScriptElement().setSudo(executeAsSystem);
  }

  private Script getScriptElement()
  {
    // The cast requires the containing wrapper to be a DataWrapperNode whose element is a Script,
    // otherwise a ClassCastException is thrown.
    return (Script) ((DataWrapperNode) getContainingDataWrapper()).getElement();
  }

}
