// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.tagdisplay.internal.paletteinfos;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/** The palette entries of a tag library. */
public class PaletteInfos
{
  private final EList<PaletteInfo> infos = new BasicEList<>();

  public EList<PaletteInfo> getInfos()
  {
    return infos;
  }
}
