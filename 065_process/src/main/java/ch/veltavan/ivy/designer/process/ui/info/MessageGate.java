/*
 * UIInfoNormal subclass whose getEditor returns InscriptionEditorMessageGate, the inscription
 * editor class UIInfoFactory callers get for this element type.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.artifact.InscriptionEditorMessageGate;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;

public class MessageGate extends UIInfoNormal
{
  @Override
  public Class<? extends BasicInscriptionEditor<?>> getEditor() 
  {
    return InscriptionEditorMessageGate.class;
  }
}
