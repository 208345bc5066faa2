/*
 * Supplies InscriptionEditorAlternative as its editor class and inherits everything else from
 * UIInfoBuffered.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.gateway.InscriptionEditorAlternative;

public class Alternative extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorAlternative> getEditor()
  {
    return InscriptionEditorAlternative.class;
  }
}
