/*
 * UIInfoBuffered subclass whose getEditor names InscriptionEditorThirdPartyPi as the inscription
 * editor class used for this element type.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.activity.InscriptionEditorThirdPartyPi;

public class ThirdPartyProgramInterface extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorThirdPartyPi> getEditor() 
  {
    return InscriptionEditorThirdPartyPi.class;
  }
}
