/*
 * Groups the style settings of a label. It is like the button configuration but has no margin.
 * After the base configuration is built, initStyles wraps one shared properties object in four
 * sub-configurations: horizontal text, vertical text, alignment and icon-text gap. The getters
 * return those same instances for the object's lifetime.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IAlignmentStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IHorizontalTextStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IIconTextGapStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IVerticalTextStyleConfiguration;

public class RLabelStyleConfiguration extends RWidgetStyleConfiguration
{
  /**
   * All four fields are assigned only in initStyles and are not reassigned later.
   */
  private IHorizontalTextStyleConfiguration fHorizontalTextStyle;
  private IVerticalTextStyleConfiguration fVerticalTextStyle;
  private IAlignmentStyleConfiguration fAlignmentStyle;
  private IIconTextGapStyleConfiguration fIconTextGapStyle;

  public RLabelStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass, String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
    initStyles();
  }

  public RLabelStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
    initStyles();
  }

  /**
   * Reading getStyleProperties once into a local makes all four sub-configurations share one
   * properties object.
   */
  private void initStyles()
  {
    IStyleProperties styleProperties = getStyleProperties();
    fHorizontalTextStyle = new HorizontalTextStyleConfiguration(styleProperties);
    fVerticalTextStyle = new VerticalTextStyleConfiguration(styleProperties);
    fAlignmentStyle = new AlignmentStyleConfiguration(styleProperties);
    fIconTextGapStyle = new IconTextGapStyleConfiguration(styleProperties);
  }

  /**
   * Returns the object created during construction rather than a new one.
   */
  public IHorizontalTextStyleConfiguration getHorizontalTextStyle()
  {
    return fHorizontalTextStyle;
  }

  public IVerticalTextStyleConfiguration getVerticalTextStyle()
  {
    return fVerticalTextStyle;
  }

  public IAlignmentStyleConfiguration getAlignmentStyle()
  {
    return fAlignmentStyle;
  }

  public IIconTextGapStyleConfiguration getIconTextGapStyle()
  {
    return fIconTextGapStyle;
  }
}
