/*
 * UIInfoBuffered subclass whose getEditor names InscriptionEditorRestClientCall as the inscription
 * editor class used for this element type.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.activity.rest.InscriptionEditorRestClientCall;

public class RestClientCall extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorRestClientCall> getEditor()
  {
    return InscriptionEditorRestClientCall.class;
  }
}
