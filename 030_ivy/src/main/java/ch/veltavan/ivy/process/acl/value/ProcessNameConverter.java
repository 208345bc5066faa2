/*
 * Converts between qualified process names, user dialog ids and process names. An empty dialog id
 * maps to ProcessName.EMPTY, and a null name maps to an empty dialog id.
 */
package ch.veltavan.ivy.process.acl.value;

import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.value.ProcessName;

import org.apache.commons.lang3.StringUtils;

public class ProcessNameConverter 
{
  public static ProcessName createFromQualifiedName(String nameAndPath)
  {
    return ProcessName.fromQualifiedName(nameAndPath);
  }
  
  public static ProcessName toProcessName(UserDialogId id)
  {
    if (UserDialogId.EMPTY.equals(id))
    {
      return ProcessName.EMPTY;
    }
    // Example: the simple dialog name Order gives OrderProcess, kept under the dialog's path.
    String simpleProcessName = id.getSimpleDialogName() + "Process";
    return new ProcessName(simpleProcessName, id.getDialogPath());
  }
  
  public static UserDialogId fromProcessName(ProcessName name)
  {
    if (name == null)
    {
      return UserDialogId.EMPTY;
    }
    // Path separators become dots, so a/b/C becomes the id a.b.C.
    String id = StringUtils.replace(name.getPath(), "/", ".");
    return UserDialogId.create(id);
  }
}
