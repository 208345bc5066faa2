package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.end.InscriptionEditorEndWS;

/**
 * UI info of the end of a web service process. UIInfoFactory creates this by class name, so renaming it breaks the lookup.
 */
public class EndWS extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorEndWS> getEditor()
  {
    return InscriptionEditorEndWS.class;
  }
}
