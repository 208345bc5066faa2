/*
 * UIInfoBuffered subclass whose getEditor names InscriptionEditorErrorStartElement as the
 * inscription editor class used for this element type.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.error.InscriptionEditorErrorStartElement;

public class ProcessException extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorErrorStartElement> getEditor()
  {
    return InscriptionEditorErrorStartElement.class;
  }
}
