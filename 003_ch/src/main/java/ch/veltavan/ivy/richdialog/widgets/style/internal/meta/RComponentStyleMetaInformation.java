/*
 * Base meta information for widget styles. It builds a description with a general group holding
 * font, foreground color, background color and opaque, and adds layout entries unless the
 * constructor turned them off. Most subclasses call configureConfigurationDesc first and then
 * append their own entries. No default configurations are supplied: each call returns a new empty
 * map.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.meta;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigNodeType;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.LayoutStyleConfiguration;
import ch.veltavan.util.NestedProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Meta information for all components.
 */
public class RComponentStyleMetaInformation extends AbstractStyleMetaInformation
{
  /**
   * Set once in the constructor and read by configureConfigurationDesc to decide whether layout
   * entries are added.
   */
  private boolean fAddLayoutInfo;

  /**
   * The default keeps layout entries, which most subclasses rely on.
   */
  public RComponentStyleMetaInformation()
  {
    this(true);
  }

  /**
   * Cell widgets pass false, since they do not expose layout entries.
   */
  public RComponentStyleMetaInformation(boolean addLayoutInformation)
  {
    fAddLayoutInfo = addLayoutInformation;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleMetaInformation#configureConfigurationDesc()
   */
  @Override
  protected ConfigDesc configureConfigurationDesc()
  {
    // The description is given an empty string, and every widget type starts from the same general
    // group.
    ConfigDesc desc = new ConfigDesc("");ConfigDescGroup group = desc.addGroup("general", "General properties for all widgets");
    group.addEntry("font", ConfigNodeType.FONT, "font", "The font that should be used.");
    group.addEntry("foregroundColor", ConfigNodeType.PAINT, "foregroundColor", "The font color.");
    group.addEntry("backgroundColor", ConfigNodeType.PAINT, "backgroundColor", "The default background color.");
    group.addEntry("opaque", ConfigNodeType.BOOLEAN, "opaque", "Is the widget opaque or not.");
    // When false, the layout entries are left out completely, not added and then hidden.
    if (fAddLayoutInfo)
    {
      LayoutStyleConfiguration.addMetaInformation(desc);
    }
    return desc;
  }

  /**
   * @see ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleMetaInformation#configureDefaultConfigurations()
   */
  @Override
  protected Map<String, NestedProperties> configureDefaultConfigurations()
  {
    // A new mutable map on each call, so callers never share the same instance.
    return new HashMap<String, NestedProperties>();
  }
}
