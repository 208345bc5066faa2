/*
 * UIInfoNormal subclass whose getEditor names InscriptionEditorThirdPartyStartEvent as the
 * inscription editor class that is used for this element type.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.start.program.InscriptionEditorThirdPartyStartEvent;

public class ThirdPartyStartEvent extends UIInfoNormal
{
  @Override
  public Class<InscriptionEditorThirdPartyStartEvent> getEditor()
  {
    return InscriptionEditorThirdPartyStartEvent.class;
  }
}
