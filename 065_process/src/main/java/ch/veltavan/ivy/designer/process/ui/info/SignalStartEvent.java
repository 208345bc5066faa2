/*
 * UIInfoBuffered subclass whose getEditor names InscriptionEditorSignalStartEventElement as the
 * inscription editor class used for this element type.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.signal.InscriptionEditorSignalStartEventElement;

public class SignalStartEvent extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorSignalStartEventElement> getEditor()
  {
    return InscriptionEditorSignalStartEventElement.class;
  }
}
