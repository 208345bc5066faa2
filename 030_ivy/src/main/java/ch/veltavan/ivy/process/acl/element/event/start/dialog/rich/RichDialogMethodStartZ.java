/*
 * Wraps a legacy ZObject as a RichDialogMethodStart, inheriting method-start behaviour from
 * DialogMethodStartZ and adding one read: whether UI events are disabled, taken from a stored
 * aspect.
 */
package ch.veltavan.ivy.process.acl.element.event.start.dialog.rich;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.event.start.dialog.DialogMethodStartZ;
import ch.veltavan.ivy.process.model.element.event.start.dialog.rich.RichDialogMethodStart;

public class RichDialogMethodStartZ extends DialogMethodStartZ implements RichDialogMethodStart
{
  public RichDialogMethodStartZ(ZObject legacyZO)
  {
    super(legacyZO);
  }

  @Override
  public boolean areUiEventsDisabled()
  {
    // The flag is read from the disable-UI-events aspect and converted through Boolean.valueOf.
    return Boolean.valueOf(findAspect(Aspects.RICH_DIALOG_DISABLE_UI_EVENTS));
  }
}
