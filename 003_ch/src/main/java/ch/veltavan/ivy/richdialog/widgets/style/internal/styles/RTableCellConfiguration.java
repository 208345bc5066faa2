/*
 * Reads the style of table cells and describes it for configuration. Unlike the other classes
 * here, it extends AbstractStyleConfiguration directly. The static addMetaInformation registers a
 * "tableCell" group: alignment, colours, and a nested "font" group whose family choices come from
 * the fonts installed locally. The instance getters each read one of those same keys through
 * getScriptProperty. That method prefers a macro held inside the value, falls back to the trimmed
 * raw value, and yields null when nothing usable is left.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigNodeType;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.ITableCellStyleConfiguration;
import ch.veltavan.util.NestedProperties;

import java.awt.GraphicsEnvironment;

public class RTableCellConfiguration extends AbstractStyleConfiguration implements ITableCellStyleConfiguration
{
  public RTableCellConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }

  public RTableCellConfiguration(IStylePropertyProvider propertyProvider, String widgetClass, String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
  }

  /**
   * Adds seven entries under "tableCell": align, valign, color, bgcolor, and family, style and
   * size inside the nested "font" group. Their keys are the names the getters below read, so
   * renaming one here requires renaming it there too.
   */
  public static void addMetaInformation(ConfigDesc desc)
  {
    ConfigDescGroup group = desc.addGroup("tableCell", "The layout information for the table cells.");

    group.addEntry("align", ConfigNodeType.SCRIPTABLE_LIST, "align", "The horizontal alignment", new Object[]{"LEFT", "CENTER", "RIGHT"});
    group.addEntry("valign", ConfigNodeType.SCRIPTABLE_LIST, "valign", "The vertical alignment", new Object[]{"TOP", "CENTER", "BOTTOM"});

    group.addEntry("color", ConfigNodeType.SCRIPTABLE_PAINT, "color", "The font color");
    group.addEntry("bgcolor", ConfigNodeType.SCRIPTABLE_PAINT, "bgcolor", "The background color");
    ConfigDescGroup groupF = group.addGroup("font", "The font properties");
    // The family choices are computed from the local graphics environment each time this method
    // runs, so they depend on the fonts of the machine that calls it.
    groupF.addEntry("family", ConfigNodeType.SCRIPTABLE_LIST, "family", "The font family", generateFontFamilyList());
    groupF.addEntry("style", ConfigNodeType.SCRIPTABLE_LIST, "style", "The font style; either plain, bold or italic", new Object[]{"PLAIN", "BOLD", "ITALIC"});
    groupF.addEntry("size", ConfigNodeType.SCRIPTABLE_INTEGER, "size", "The font size");
  }

  /**
   * Builds an array of the same length and order as the font family names reported by the local
   * graphics environment, each converted to upper case, to match the upper-case choices used for
   * the other list entries.
   */
  private static String[] generateFontFamilyList()
  {
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    String[] families = ge.getAvailableFontFamilyNames();
    String[] fontFamilies = new String[families.length];
    for (int i = 0; i < families.length; i++)
    {
      fontFamilies[i] = families[i].toUpperCase();
    }

    return fontFamilies;
  }

  /**
   * Returns null when the property is absent. Otherwise it parses the value as nested properties
   * and returns its "macro" entry if that entry exists and is longer than 5 characters. Failing
   * that, it returns the trimmed raw value, or null if the trimmed value is empty. For example, a
   * macro of exactly 5 characters is ignored and the whole trimmed value is returned instead,
   * while a value of only spaces gives null.
   */
  private String getScriptProperty(String propertyName)
  {
    String propertyValue = getProperty(propertyName);

    if (propertyValue == null)
      return null;

    NestedProperties nested = new NestedProperties(propertyValue);
    String macro = nested.getProperty("macro");

    if (macro != null && macro.length() > 5)
    {
      return macro;
    }

    propertyValue = propertyValue.trim();
    if (propertyValue.length() > 0)
    {
      return propertyValue;
    }

    return null;
  }

  public String getAlign()
  {
    return getScriptProperty("align");
  }

  public String getBgColor()
  {
    return getScriptProperty("bgcolor");
  }

  public String getColor()
  {
    return getScriptProperty("color");
  }

  public String getFontFamily()
  {
    return getScriptProperty("family");
  }

  public String getFontStyle()
  {
    return getScriptProperty("style");
  }

  /**
   * Returned as a String like the others, even though the size entry is registered as an integer;
   * callers must parse it.
   */
  public String getFontSize()
  {
    return getScriptProperty("size");
  }

  public String getVAlign()
  {
    return getScriptProperty("valign");
  }
}
