package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.process.InscriptionEditorUserDialogProcess;

/**
 * UI info of a user dialog process (ZClass type USER_DIALOG_PROCESS, info class name "RD"). UIInfoFactory creates this by class name, so renaming it breaks the lookup.
 */
public class RD extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorUserDialogProcess> getEditor()
  {
    return InscriptionEditorUserDialogProcess.class;
  }
}
