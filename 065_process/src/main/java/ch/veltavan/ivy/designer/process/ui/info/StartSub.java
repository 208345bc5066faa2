/*
 * UIInfoBuffered subclass whose getEditor names InscriptionEditorStartSub as the inscription
 * editor class for this element.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.start.sub.InscriptionEditorStartSub;

public class StartSub extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorStartSub> getEditor()
  {
    return InscriptionEditorStartSub.class;
  }
}
