package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.activity.dialog.InscriptionEditorUserDialog;

/**
 * UI info that provides the UserDialog inscription editor.
 */
public class UserDialog extends UIInfoBuffered
{
  /**
   * UiInfoInscriptionRequest builds this editor through its public (BaseElement, IIvyProject)
   * constructor.
   */
  @Override
  public Class<InscriptionEditorUserDialog> getEditor()
  {
    return InscriptionEditorUserDialog.class;
  }
}
