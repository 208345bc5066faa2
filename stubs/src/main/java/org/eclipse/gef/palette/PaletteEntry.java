// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.palette;

import org.eclipse.jface.resource.ImageDescriptor;

/** An entry of a tool palette: label, description, icons, type, visibility and its container. */
public class PaletteEntry
{
  public static final String PALETTE_TYPE_UNKNOWN = "Palette_type_Unknown";

  private String id;
  private String label;
  private String description;
  private ImageDescriptor smallIcon;
  private ImageDescriptor largeIcon;
  private Object type;
  private boolean visible = true;
  private PaletteContainer parent;

  public PaletteEntry(String label, String description)
  {
    this(label, description, null, null, PALETTE_TYPE_UNKNOWN);
  }

  public PaletteEntry(String label, String description, ImageDescriptor smallIcon, ImageDescriptor largeIcon, Object type)
  {
    this.label = label;
    this.description = description;
    this.smallIcon = smallIcon;
    this.largeIcon = largeIcon;
    this.type = type;
  }

  /** the id; the label when none was set */
  public String getId()
  {
    return id != null ? id : label;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getLabel()
  {
    return label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public void setSmallIcon(ImageDescriptor smallIcon)
  {
    this.smallIcon = smallIcon;
  }

  public void setLargeIcon(ImageDescriptor largeIcon)
  {
    this.largeIcon = largeIcon;
  }

  public Object getType()
  {
    return type;
  }

  public void setType(Object type)
  {
    this.type = type;
  }

  public boolean isVisible()
  {
    return visible;
  }

  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  public PaletteContainer getParent()
  {
    return parent;
  }

  public void setParent(PaletteContainer parent)
  {
    this.parent = parent;
  }
}
