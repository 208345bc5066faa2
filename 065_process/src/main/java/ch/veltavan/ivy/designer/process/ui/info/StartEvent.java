/*
 * UIInfoNormal subclass whose getEditor names InscriptionEditorStartEvent as the inscription
 * editor class for this element.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.start.program.InscriptionEditorStartEvent;

public class StartEvent extends UIInfoNormal
{
  @Override
  public Class<InscriptionEditorStartEvent> getEditor()
  {
    return InscriptionEditorStartEvent.class;
  }
}
