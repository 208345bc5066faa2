/*
 * UIInfoNormal subclass whose getEditor names InscriptionEditorJoin as the inscription editor
 * class for this element.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.gateway.InscriptionEditorJoin;

public class Join extends UIInfoNormal
{
  @Override
  public Class<InscriptionEditorJoin> getEditor()
  {
    return InscriptionEditorJoin.class;
  }
}
