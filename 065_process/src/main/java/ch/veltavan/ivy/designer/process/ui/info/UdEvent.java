package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.dialog.InscriptionEditorUserDialogEventStart;

/**
 * UI info that provides the "UserDialogEventStart" inscription editor.
 */
public class UdEvent extends UIInfoBuffered
{
  /**
   * UiInfoInscriptionRequest builds this editor through its public (BaseElement, IIvyProject)
   * constructor.
   */
  @Override
  public Class<InscriptionEditorUserDialogEventStart> getEditor()
  {
    return InscriptionEditorUserDialogEventStart.class;
  }
}
