/*
 * getEditor returns null, so this UI info names no inscription editor class.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;

public class Connector extends UIInfo
{
  @Override
  @SuppressWarnings("rawtypes")
  public Class<BasicInscriptionEditor<?>> getEditor()
  {
    return null;
  }
}
