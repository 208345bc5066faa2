// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.tagdisplay.internal.paletteinfos;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/** The palette entries of a tag library. */
public class PaletteInfos extends DynamicEObjectImpl
{
  public PaletteInfos()
  {
    super(PaletteInfosPackage.eINSTANCE.paletteInfos);
  }

  @SuppressWarnings("unchecked")
  public EList<PaletteInfo> getInfos()
  {
    return (EList<PaletteInfo>) eGet(PaletteInfosPackage.eINSTANCE.infos);
  }
}
