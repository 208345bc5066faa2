/*
 * Wraps a dialog event start so that its complete info reports the element's output code under the
 * "Code" key.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogEventStart;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public class DataWrapperUserDialogEventStart extends DataWrapperNode<DialogEventStart>
{

  public DataWrapperUserDialogEventStart(DialogEventStart eventStart, IIvyProject ivyProject)
  {
    super(eventStart, ivyProject);
  }
  
  @Override
  public void getCompleteInfo(Map<String, String> infoMap)
  {
    // Any "Code" entry already in the shared map is replaced, and the value is read straight from
    // the wrapped element's output.
    infoMap.put("Code", getElement().getOutput().getCode());
  }
}
