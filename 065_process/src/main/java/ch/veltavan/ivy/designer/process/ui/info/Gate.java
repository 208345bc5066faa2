/*
 * Unlike its buffered siblings, it extends UIInfoNormal and returns InscriptionEditorGate as its
 * editor class.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.InscriptionEditorGate;

public class Gate extends UIInfoNormal
{
  @Override
  public Class<InscriptionEditorGate> getEditor()
  {
    return InscriptionEditorGate.class;
  }
}
