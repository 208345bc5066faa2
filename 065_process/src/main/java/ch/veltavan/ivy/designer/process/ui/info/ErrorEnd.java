/*
 * Names InscriptionEditorErrorEnd as its editor class and inherits the rest from UIInfoBuffered.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.error.InscriptionEditorErrorEnd;

public class ErrorEnd extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorErrorEnd> getEditor()
  {
    return InscriptionEditorErrorEnd.class;
  }
}
