/*
 * UIInfoBuffered subclass whose getEditor names InscriptionEditorScriptActivity as the inscription
 * editor class used for this element type.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.activity.script.InscriptionEditorScriptActivity;

public class Step extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorScriptActivity> getEditor()
  {
    return InscriptionEditorScriptActivity.class;
  }
}
