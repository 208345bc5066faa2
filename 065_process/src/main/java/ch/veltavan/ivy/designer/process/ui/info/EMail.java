/*
 * Returns InscriptionEditorEmail from getEditor and otherwise behaves as UIInfoBuffered.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.activity.mail.InscriptionEditorEmail;

public class EMail extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorEmail> getEditor()
  {
    return InscriptionEditorEmail.class;
  }
}
