package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.process.InscriptionEditorSubProcess;

/**
 * UI info of an embedded sub process (ZClass type SUBNET, info class name "B"). UIInfoFactory
 * creates this by class name, so renaming it breaks the lookup.
 */
public class B extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorSubProcess> getEditor()
  {
    return InscriptionEditorSubProcess.class;
  }
}
