/*
 * Reuses NormalArc but overrides getEditor to return InscriptionEditorConnector, so only the
 * editor class differs from NormalArc.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.connector.InscriptionEditorConnector;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;

public class AnnotationArc extends NormalArc
{
  @Override
  public Class<? extends BasicInscriptionEditor<?>> getEditor()
  {
    return InscriptionEditorConnector.class;
  }
}
