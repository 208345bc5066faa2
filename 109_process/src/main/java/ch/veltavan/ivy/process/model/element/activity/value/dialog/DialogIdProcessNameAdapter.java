/*
 * Converts between user dialog ids and process names: a dialog maps to a process named after its
 * simple dialog name plus "Process" and located at its dialog path, and a process name maps back
 * by turning the slashes in its path into dots.
 */
package ch.veltavan.ivy.process.model.element.activity.value.dialog;

import ch.veltavan.ivy.process.model.value.ProcessName;

import org.apache.commons.lang3.Strings;

public class DialogIdProcessNameAdapter
{
  
  public static ProcessName toProcessName(UserDialogId id)
  {
    if (UserDialogId.EMPTY.equals(id))
    {
      return ProcessName.EMPTY;
    }
    String simpleProcessName = id.getSimpleDialogName() + "Process";
    return new ProcessName(simpleProcessName, id.getDialogPath());
  }
  
  public static UserDialogId fromProcessName(ProcessName name)
  {
    if (name == null)
    {
      return UserDialogId.EMPTY;
    }
    String id = Strings.CS.replace(name.getPath(), "/", ".");
    return UserDialogId.create(id);
  }
  
}
