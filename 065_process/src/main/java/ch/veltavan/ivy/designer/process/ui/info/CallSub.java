/*
 * Returns InscriptionEditorCallSub as its editor class; the rest of its behaviour is inherited
 * from UIInfoBuffered.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.activity.process.call.sub.InscriptionEditorCallSub;

public class CallSub extends UIInfoBuffered
{
  @SuppressWarnings("cast")
  @Override
  public Class<InscriptionEditorCallSub> getEditor()
  {
    return InscriptionEditorCallSub.class;
  }

}
