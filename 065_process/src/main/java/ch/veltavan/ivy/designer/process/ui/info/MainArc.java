/*
 * Arc info that overrides NormalArc's null editor with InscriptionEditorConnector, so this arc
 * type opens the connector inscription editor.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.connector.InscriptionEditorConnector;
import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;

public class MainArc extends NormalArc
{
  @Override
  public Class<? extends BasicInscriptionEditor<?>> getEditor() 
  {
    return InscriptionEditorConnector.class;
  }
}
