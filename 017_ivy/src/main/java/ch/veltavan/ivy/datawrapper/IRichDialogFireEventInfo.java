/*
 * Element that fires a rich dialog event: it reads the fired event and the candidate events from
 * the data model, and either read may throw ResourceDataModelException. It also sets the fired
 * event and an output variable.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.Collection;

public interface IRichDialogFireEventInfo extends IElementInfo, IActionTableInfo
{

  public IRdFiredEventDesc getFiredEvent() throws ResourceDataModelException;

  public void setFireEvent(IRdFiredEventDesc state);

  public Collection<IRdFiredEventDesc> getEvents() throws ResourceDataModelException;

  /** sets an out Variable to the element */
  public void setOutVariable(Variable ivyVariable);

}
