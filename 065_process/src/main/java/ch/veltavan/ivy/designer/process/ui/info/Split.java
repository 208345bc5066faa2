/*
 * UIInfoBuffered subclass whose getEditor names InscriptionEditorSplit as the inscription editor
 * class for this element.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.gateway.InscriptionEditorSplit;

public class Split extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorSplit> getEditor()
  {
    return InscriptionEditorSplit.class;
  }
}
