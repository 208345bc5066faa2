/*
 * Uses InscriptionEditorEndPage as its editor class; everything else comes unchanged from
 * UIInfoBuffered.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.end.InscriptionEditorEndPage;

public class EndRequest extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorEndPage> getEditor()
  {
    return InscriptionEditorEndPage.class;
  }
}
