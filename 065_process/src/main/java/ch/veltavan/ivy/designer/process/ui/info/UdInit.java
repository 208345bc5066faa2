package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.dialog.InscriptionEditorUserDialogInitStart;

/**
 * UI info that provides the "UserDialogInitStart" inscription editor.
 */
public class UdInit extends UIInfoBuffered
{
  /**
   * UiInfoInscriptionRequest builds this editor through its public (BaseElement, IIvyProject)
   * constructor.
   */
  @Override
  public Class<InscriptionEditorUserDialogInitStart> getEditor()
  {
    return InscriptionEditorUserDialogInitStart.class;
  }
}
