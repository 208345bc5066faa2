package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.dialog.InscriptionEditorUserDialogEnd;

/**
 * UI info that provides the "UserDialogEnd" inscription editor.
 */
public class UdExitEnd extends UIInfoBuffered
{
  /**
   * UiInfoInscriptionRequest builds this editor through its public (BaseElement, IIvyProject)
   * constructor.
   */
  @Override
  public Class<InscriptionEditorUserDialogEnd> getEditor()
  {
    return InscriptionEditorUserDialogEnd.class;
  }
}
