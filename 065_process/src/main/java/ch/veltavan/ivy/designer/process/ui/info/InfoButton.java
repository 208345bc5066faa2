/*
 * UIInfoNormal subclass whose getEditor hands out InscriptionEditorAnnotation as the inscription
 * editor class to use.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.artifact.InscriptionEditorAnnotation;

public class InfoButton extends UIInfoNormal
{
  @Override
  public Class<InscriptionEditorAnnotation> getEditor() 
  {
    return InscriptionEditorAnnotation.class;
  }
}
