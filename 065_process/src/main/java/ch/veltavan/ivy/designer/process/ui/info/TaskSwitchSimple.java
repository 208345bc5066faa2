/*
 * UIInfoNormal subclass whose getEditor names InscriptionEditorTaskSwitchEvent as the inscription
 * editor class used for this element type.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.task.InscriptionEditorTaskSwitchEvent;

public class TaskSwitchSimple extends UIInfoNormal
{
  @Override
  public Class<InscriptionEditorTaskSwitchEvent> getEditor()
  {
    return InscriptionEditorTaskSwitchEvent.class;
  }
}
