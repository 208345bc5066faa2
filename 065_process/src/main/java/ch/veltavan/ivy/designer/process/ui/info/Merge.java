/*
 * UIInfoNormal subclass whose getEditor returns null, so it names no inscription editor class.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;

public class Merge extends UIInfoNormal
{
  @Override
  public Class<BasicInscriptionEditor<?>> getEditor()
  {
    return null;
  }
}
