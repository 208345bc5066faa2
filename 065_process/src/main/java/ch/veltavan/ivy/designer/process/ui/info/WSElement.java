package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.activity.ws.InscriptionEditorWS;

/**
 * UI info that provides the {@link InscriptionEditorWS} inscription editor.
 */
public class WSElement extends UIInfoBuffered
{
  /**
   * UiInfoInscriptionRequest builds this editor through its public (BaseElement, IIvyProject)
   * constructor.
   */
  @Override
  public Class<InscriptionEditorWS> getEditor()
  {
    return InscriptionEditorWS.class;
  }
}
