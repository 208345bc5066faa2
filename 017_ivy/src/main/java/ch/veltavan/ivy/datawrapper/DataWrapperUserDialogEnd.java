/*
 * Wraps a dialog exit element for the given project and takes all behaviour from the generic node
 * wrapper, with nothing overridden.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.event.end.dialog.DialogExit;
import ch.veltavan.ivy.project.IIvyProject;

public class DataWrapperUserDialogEnd extends DataWrapperNode<DialogExit>
{
  public DataWrapperUserDialogEnd(DialogExit dialogExit, IIvyProject ivyProject)
  {
    super(dialogExit, ivyProject);
  }
}
