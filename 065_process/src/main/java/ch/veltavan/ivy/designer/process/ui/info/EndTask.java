/*
 * Points getEditor at InscriptionEditorEndTask and leaves all other behaviour to UIInfoBuffered.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.end.InscriptionEditorEndTask;

public class EndTask extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorEndTask> getEditor()
  {
    return InscriptionEditorEndTask.class;
  }
}
