/*
 * Wraps a dialog end element for the given project, and the generic node wrapper supplies all
 * behaviour.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.event.end.dialog.DialogEnd;
import ch.veltavan.ivy.project.IIvyProject;

public class DataWrapperUserDialogProcessEnd extends DataWrapperNode<DialogEnd>
{
  public DataWrapperUserDialogProcessEnd(DialogEnd dialogEnd, IIvyProject ivyProject)
  {
    super(dialogEnd, ivyProject);
  }
}
