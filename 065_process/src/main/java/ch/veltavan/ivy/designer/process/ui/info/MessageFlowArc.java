/*
 * Arc info that replaces NormalArc's null editor with InscriptionEditorConnector, the same
 * connector editor class that MainArc also returns from getEditor.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.connector.InscriptionEditorConnector;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;

public class MessageFlowArc extends NormalArc
{
  @Override
  public Class<? extends BasicInscriptionEditor<?>> getEditor() 
  {
    return InscriptionEditorConnector.class;
  }
}
