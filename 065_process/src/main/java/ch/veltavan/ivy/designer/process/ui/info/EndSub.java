package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.event.end.InscriptionEditorEndSub;

/**
 * UI info of the end of a callable sub process. UIInfoFactory creates this by class name, so renaming it breaks the lookup.
 */
public class EndSub extends UIInfoBuffered
{
  @Override
  public Class<InscriptionEditorEndSub> getEditor()
  {
    return InscriptionEditorEndSub.class;
  }
}
