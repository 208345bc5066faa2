/*
 * UIInfoNormal subclass whose getEditor names InscriptionEditorStartRequest as the inscription
 * editor class used for this element type.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.start.request.InscriptionEditorStartRequest;

public class StartRequest extends UIInfoNormal
{
  @Override
  public Class<InscriptionEditorStartRequest> getEditor()
  {
    return InscriptionEditorStartRequest.class;
  }
}
