/*
 * Abstract base for arc infos; getEditor returns null unless a subclass such as MainArc overrides
 * it.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.ivy.designer.inscription.ui.masks.BasicInscriptionEditor;

public abstract class NormalArc extends UIInfo
{
  @Override
  public Class<? extends BasicInscriptionEditor<?>> getEditor() 
  {
    return null;
  }
}
