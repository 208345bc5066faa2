/*
 * UIInfoNormal subclass whose getEditor names InscriptionEditorTaskSwitchGateway as the
 * inscription editor class used for this element type.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.gateway.task.InscriptionEditorTaskSwitchGateway;

public class TaskSwitch extends UIInfoNormal
{
  @Override
  public Class<InscriptionEditorTaskSwitchGateway> getEditor()
  {
    return InscriptionEditorTaskSwitchGateway.class;
  }
}
