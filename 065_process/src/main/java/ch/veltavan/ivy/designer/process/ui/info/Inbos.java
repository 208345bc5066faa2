/*
 * Extends UIInfoBuffered and returns null from getEditor, naming no inscription editor class.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;

public class Inbos extends UIInfoBuffered
{
  @Override
  public Class<BasicInscriptionEditor<?>> getEditor() 
  {
    return null;
  }
}
