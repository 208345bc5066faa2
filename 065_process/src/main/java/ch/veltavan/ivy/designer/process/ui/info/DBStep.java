/*
 * Names InscriptionEditorDatabase as its editor class and inherits all other behaviour from
 * UIInfoBuffered.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.activity.database.InscriptionEditorDatabase;

public class DBStep extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorDatabase> getEditor()
  {
    return InscriptionEditorDatabase.class;
  }
}
