package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.activity.dialog.InscriptionEditorUserTask;

/**
 * UI info that provides the UserTask inscription editor.
 */
public class UserTask extends UIInfoNormal
{
  /**
   * UiInfoInscriptionRequest builds this editor through its public (BaseElement, IIvyProject)
   * constructor.
   */
  @Override
  public Class<InscriptionEditorUserTask> getEditor()
  {
    return InscriptionEditorUserTask.class;
  }
}
