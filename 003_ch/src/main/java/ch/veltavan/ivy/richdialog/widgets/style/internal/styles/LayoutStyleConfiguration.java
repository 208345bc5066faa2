/*
 * Reads the layout style of a widget: float alignments and weights, a fill mode and an anchor
 * given as names and converted to integer codes, and insets delegated to an
 * InsetsStyleConfiguration over the same properties with the prefix "insets". addMetaInformation
 * declares each of these keys in a "layout" group, with the four inset keys in a nested subgroup.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigDescUtil;
import ch.veltavan.ivy.config.desc.ConfigNodeType;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.ILayoutStyleConfiguration;

import com.solvozo.base.application.util.Insets;

import java.util.HashMap;
import java.util.Map;

public class LayoutStyleConfiguration extends AbstractStyleConfiguration
    implements ILayoutStyleConfiguration
{
  private static final String INSETS = "insets";
  /**
   * Filled once in the static initializer and afterwards only read, by getAnchor; its keys are
   * upper-case names.
   */
  private static final Map<String,Integer> ANCHOR_MAP = new HashMap<String,Integer>();
  
  private InsetsStyleConfiguration fInsetsStyle;
  
  static
  {
    ANCHOR_MAP.put("CENTER", 10);
    ANCHOR_MAP.put("NORTH", 11);
    ANCHOR_MAP.put("NORTHEAST", 12);
    ANCHOR_MAP.put("EAST", 13);
    ANCHOR_MAP.put("SOUTHEAST", 14);
    ANCHOR_MAP.put("SOUTH", 15);
    ANCHOR_MAP.put("SOUTHWEST", 16);
    ANCHOR_MAP.put("WEST", 17);
    ANCHOR_MAP.put("NORTHWEST", 18);
  }

  public LayoutStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
    // Passes the same styleProperties reference, so inset keys such as "insetsTop" are read from
    // the same store as "anchor" or "fill".
    this.fInsetsStyle = new InsetsStyleConfiguration(styleProperties, INSETS);
  }

  public static void addMetaInformation(ConfigDesc desc)
  {
    ConfigDescGroup group = desc.addGroup("layout", "Style properties for the layout");

    group.addEntry("alignmentX", ConfigNodeType.FLOAT, "alignmentX",
        "The horizontal alignment as a number between 0 and 1.");
    group.addEntry("alignmentY", ConfigNodeType.FLOAT, "alignmentY",
        "The vertical alignment as a number between 0 and 1.");
    group.addEntry("fill", ConfigNodeType.LIST, "fill",
        "Define how this widget uses extra space. Either not use it, just the horizontal/vertical extra space or both.",
        new Object[] { "NONE", "HORIZONTAL", "VERTICAL", "BOTH" });

    group.addEntry("weightX", ConfigNodeType.FLOAT, "weightX",
        "Specifies how to distribute extra horizontal space, the higher the value the wider the widget can get.");
    group.addEntry("weightY", ConfigNodeType.FLOAT, "weightY",
        "Specifies how to distribute extra vertical space, the higher the value the higher the widget can get.");

    group.addEntry("anchor", ConfigNodeType.LIST, "anchor",
        "Determines where, within the display area, to place the component when it is smaller than its display area",
        new Object[] { "CENTER", "NORTH", "NORTHEAST", "EAST", "SOUTHEAST", "SOUTH", "SOUTHWEST", "WEST", "NORTHWEST" });

    // The subgroup name and the key prefix are both INSETS, which keeps the declared keys
    // ("insetsTop" and so on) equal to those getInsets reads.
    ConfigDescGroup groupIns = ConfigDescUtil.addGroup(group, INSETS, "The inset style properties");
    InsetsStyleConfiguration.addMetaInformation(groupIns, INSETS);
  }

  @Override
  public Float getAlignmentX()
  {
    // The metadata describes a range of 0 to 1, but the value is returned as read; there is no
    // range check here.
    return this.getFloatProperty("alignmentX");
  }

  @Override
  public Float getAlignmentY()
  {
    return this.getFloatProperty("alignmentY");
  }

  @Override
  public Integer getFilled()
  {
    // Case is ignored, so "both" gives 1 and "Horizontal" gives 2; an unset value or an unknown
    // name gives null.
    String value = this.getProperty("fill");
    if (value != null)
    {
      if (value.equalsIgnoreCase("NONE"))
      {
        return 0;
      }
      else if (value.equalsIgnoreCase("BOTH"))
      {
        return 1;
      }
      else if (value.equalsIgnoreCase("HORIZONTAL"))
      {
        return 2;
      }
      else if (value.equalsIgnoreCase("VERTICAL"))
      {
        return 3;
      }
    }
    return null;
  }

  @Override
  public Integer getAnchor()
  {
    // The value is upper-cased before the lookup, so "northEast" finds 12; a name absent from
    // ANCHOR_MAP yields null, just as an unset property does.
    String value = this.getProperty("anchor");
    if (value != null)
    {
      Integer result = ANCHOR_MAP.get(value.toUpperCase());
      if (result != null)
      {
        return result;
      }
    }
    return null;
  }

  @Override
  public Insets getInsets(Insets orignInsets)
  {
    // Returns null when no inset key is set; otherwise each missing edge comes from orignInsets,
    // or is 0 if orignInsets is null.
    return this.fInsetsStyle.getInsets(orignInsets);
  }

  @Override
  public Float getWeightX()
  {
    return this.getFloatProperty("weightX");
  }

  @Override
  public Float getWeightY()
  {
    return this.getFloatProperty("weightY");
  }
}
