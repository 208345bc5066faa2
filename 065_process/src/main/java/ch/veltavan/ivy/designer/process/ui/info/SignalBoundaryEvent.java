/*
 * UIInfoBuffered subclass whose getEditor names InscriptionEditorSignalBoundaryElement as the
 * inscription editor class used for this element type.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.signal.InscriptionEditorSignalBoundaryElement;

public class SignalBoundaryEvent extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorSignalBoundaryElement> getEditor()
  {
    return InscriptionEditorSignalBoundaryElement.class;
  }
}
