/*
 * UIInfoBuffered subclass whose getEditor names InscriptionEditorPi as the inscription editor
 * class for this element.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.activity.InscriptionEditorPi;

public class ProgramInterface extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorPi> getEditor() 
  {
    return InscriptionEditorPi.class;
  }
}
