// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.tagdisplay.internal.paletteinfos;

import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/** How the palette shows one tag: label, description, icons, and whether it is shown. */
public class PaletteInfo extends DynamicEObjectImpl
{
  private static final PaletteInfosPackage PACKAGE = PaletteInfosPackage.eINSTANCE;

  public PaletteInfo()
  {
    super(PACKAGE.paletteInfo);
  }

  public String getId()
  {
    return (String) eGet(PACKAGE.id);
  }

  public void setId(String id)
  {
    eSet(PACKAGE.id, id);
  }

  public String getTag()
  {
    return (String) eGet(PACKAGE.tag);
  }

  public void setTag(String tag)
  {
    eSet(PACKAGE.tag, tag);
  }

  public void setDisplayLabel(String displayLabel)
  {
    eSet(PACKAGE.displayLabel, displayLabel);
  }

  public String getDescription()
  {
    return (String) eGet(PACKAGE.description);
  }

  public void setDescription(String description)
  {
    eSet(PACKAGE.description, description);
  }

  public void setSmallIcon(String smallIcon)
  {
    eSet(PACKAGE.smallIcon, smallIcon);
  }

  public void setLargeIcon(String largeIcon)
  {
    eSet(PACKAGE.largeIcon, largeIcon);
  }

  public boolean isHidden()
  {
    return (Boolean) eGet(PACKAGE.hidden);
  }

  public void setHidden(boolean hidden)
  {
    eSet(PACKAGE.hidden, hidden);
  }
}
