/*
 * UIInfoBuffered subclass whose getEditor names InscriptionEditorDialog as the inscription editor
 * class for this element.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.activity.webpage.InscriptionEditorDialog;

public class Page extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorDialog> getEditor() 
  {
    return InscriptionEditorDialog.class;
  }
}
