// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.tagdisplay.internal.paletteinfos;

/** The palette-info model: hands out its factory. */
public class PaletteInfosPackage
{
  public static final PaletteInfosPackage eINSTANCE = new PaletteInfosPackage();

  public PaletteInfosFactory getPaletteInfosFactory()
  {
    return PaletteInfosFactory.eINSTANCE;
  }
}
