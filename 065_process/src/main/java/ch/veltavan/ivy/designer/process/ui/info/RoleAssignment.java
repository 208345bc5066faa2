/*
 * UIInfoBuffered subclass whose getEditor returns null, so this element names no inscription
 * editor class.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;

public class RoleAssignment extends UIInfoBuffered
{

  @Override
  public Class<? extends BasicInscriptionEditor<?>> getEditor()
  {
    return null;
  }
  
}
