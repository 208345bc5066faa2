// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.tagdisplay.internal.paletteinfos;

/** Makes palette infos. */
public class PaletteInfosFactory
{
  public static final PaletteInfosFactory eINSTANCE = new PaletteInfosFactory();

  public PaletteInfos createPaletteInfos()
  {
    return new PaletteInfos();
  }

  public PaletteInfo createPaletteInfo()
  {
    return new PaletteInfo();
  }
}
