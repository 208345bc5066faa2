/*
 * UIInfoBuffered subclass whose getEditor names InscriptionEditorTrigger as the inscription editor
 * class for this element.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.activity.process.call.trigger.InscriptionEditorTrigger;

public class Trigger extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorTrigger> getEditor()
  {
    return InscriptionEditorTrigger.class;
  }
}
