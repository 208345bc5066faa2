/*
 * Action element that gives, for a given rich dialog and method, the variables its output mapping
 * can read.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.scripting.util.Variable;

public interface IRDOutActionInfo extends IActionInfo 
{
  public Variable[] getOutputInVariables(IUserDialog currentRD, IRdMethodDesc method);
}
