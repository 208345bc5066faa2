/*
 * UIInfoNormal subclass whose getEditor names InscriptionEditorStartWs as the inscription editor
 * class for this element.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.start.ws.InscriptionEditorStartWs;

public class StartWS extends UIInfoNormal
{
  @Override
  public Class<InscriptionEditorStartWs> getEditor()
  {
    return InscriptionEditorStartWs.class;
  }
}
