/*
 * Adapts a legacy ZObject to the RichDialogUiSynchronization model interface; it declares no
 * members, so every call is served by ProcessElementZ, which receives the object.
 */
package ch.veltavan.ivy.process.acl.element.event.intermediate.dialog.rich;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.model.element.event.intermediate.dialog.rich.RichDialogUiSynchronization;

public class RichDialogUiSynchronizationZ extends ProcessElementZ implements RichDialogUiSynchronization
{
  public RichDialogUiSynchronizationZ(ZObject legacyZO)
  {
    super(legacyZO);
  }
}
