package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.dialog.InscriptionEditorUserDialogMethodStart;

/**
 * UI info that provides the "UserDialogMethodStart" inscription editor.
 */
public class UdMethod extends UIInfoBuffered
{
  /**
   * UiInfoInscriptionRequest builds this editor through its public (BaseElement, IIvyProject)
   * constructor.
   */
  @Override
  public Class<InscriptionEditorUserDialogMethodStart> getEditor()
  {
    return InscriptionEditorUserDialogMethodStart.class;
  }
}
