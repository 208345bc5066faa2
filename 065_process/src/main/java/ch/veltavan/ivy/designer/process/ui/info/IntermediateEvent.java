/*
 * UIInfoNormal subclass naming InscriptionEditorIntermediateEvent as its editor class;
 * UIInfoFactory can create it reflectively by its simple name.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.intermediate.InscriptionEditorIntermediateEvent;

public class IntermediateEvent extends UIInfoNormal
{
  @Override
  public Class<InscriptionEditorIntermediateEvent> getEditor() 
  {
    return InscriptionEditorIntermediateEvent.class;
  }
}
