package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.dialog.InscriptionEditorUserDialogProcessEnd;

/**
 * UI info that provides the "UserDialogProcessEnd" inscription editor.
 */
public class UdProcessEnd extends UIInfoBuffered
{
  /**
   * UiInfoInscriptionRequest builds this editor through its public (BaseElement, IIvyProject)
   * constructor.
   */
  @Override
  public Class<InscriptionEditorUserDialogProcessEnd> getEditor()
  {
    return InscriptionEditorUserDialogProcessEnd.class;
  }
}
