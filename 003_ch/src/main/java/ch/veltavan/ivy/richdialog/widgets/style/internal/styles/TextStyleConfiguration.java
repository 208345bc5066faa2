/*
 * Exposes three text colours, for the selection, the selected text and disabled text, and
 * describes them under a "text" descriptor group. Each private constant serves as both the lookup
 * key in its getter and the entry key in addMetaInformation, which keeps the two in step.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.config.desc.ConfigDesc;
import ch.veltavan.ivy.config.desc.ConfigDescGroup;
import ch.veltavan.ivy.config.desc.ConfigNodeType;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.ITextStyleConfiguration;

import com.solvozo.base.application.util.Color;

public class TextStyleConfiguration extends AbstractStyleConfiguration
    implements ITextStyleConfiguration
{
  /**
   * Each of these constants has the same value as the matching StyleConstants entry.
   */
  private static final String DISABLED_TEXT_COLOR = "disabledTextColor";
  private static final String SELECTED_TEXT_COLOR = "selectedTextColor";
  private static final String SELECTION_COLOR = "selectionColor";

  public TextStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Color getSelectionColor()
  {
    return getColorProperty(SELECTION_COLOR);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Color getSelectedTextColor()
  {
    return getColorProperty(SELECTED_TEXT_COLOR);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Color getDisabledTextColor()
  {
    return getColorProperty(DISABLED_TEXT_COLOR);
  }

  /**
   * All three entries are typed PAINT and read back through getColorProperty.
   */
  public static void addMetaInformation(ConfigDesc desc)
  {
    ConfigDescGroup group = desc.addGroup("text", "Style properties for the text");
    group.addEntry(SELECTION_COLOR, ConfigNodeType.PAINT, "selectionColor",
            "The color for the selection.");
    group.addEntry(SELECTED_TEXT_COLOR, ConfigNodeType.PAINT, "selectedTextColor",
            "selectedTextColor.desc");
    group.addEntry(DISABLED_TEXT_COLOR, ConfigNodeType.PAINT, "disabledTextColor",
            "The color of the text if the widget is disabled");
  }
}
