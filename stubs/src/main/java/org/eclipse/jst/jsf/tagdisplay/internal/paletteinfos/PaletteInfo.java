// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.tagdisplay.internal.paletteinfos;

/** How the palette shows one tag: label, description, icons, and whether it is shown. */
public class PaletteInfo
{
  private String id;
  private String tag;
  private String displayLabel;
  private String description;
  private String smallIcon;
  private String largeIcon;
  private boolean hidden;

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getTag()
  {
    return tag;
  }

  public void setTag(String tag)
  {
    this.tag = tag;
  }

  public void setDisplayLabel(String displayLabel)
  {
    this.displayLabel = displayLabel;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public void setSmallIcon(String smallIcon)
  {
    this.smallIcon = smallIcon;
  }

  public void setLargeIcon(String largeIcon)
  {
    this.largeIcon = largeIcon;
  }

  public boolean isHidden()
  {
    return hidden;
  }

  public void setHidden(boolean hidden)
  {
    this.hidden = hidden;
  }
}
