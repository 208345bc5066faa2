/*
 * UIInfoNormal subclass whose getEditor names InscriptionEditorThirdPartyIntermediateEvent as the
 * inscription editor class that is used for this element type.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.intermediate.InscriptionEditorThirdPartyIntermediateEvent;

public class ThirdPartyIntermediateEvent extends UIInfoNormal
{
  @Override
  public Class<InscriptionEditorThirdPartyIntermediateEvent> getEditor() 
  {
    return InscriptionEditorThirdPartyIntermediateEvent.class;
  }
}
