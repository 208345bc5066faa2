/*
 * Groups the style settings a button-like widget needs. Both constructors first build the base
 * widget configuration and then call initStyles. initStyles wraps the object returned by
 * getStyleProperties in five sub-configurations: margin, horizontal text, vertical text, alignment
 * and icon-text gap. Every sub-configuration is handed that same properties object, so all of them
 * read one shared set of values. The getters only hand back these objects and never rebuild them.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IAlignmentStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IHorizontalTextStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IIconTextGapStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IMarginStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IVerticalTextStyleConfiguration;

public class RAbstractButtonStyleConfiguration extends RWidgetStyleConfiguration
{
  /**
   * Set only in initStyles, during construction, and never reassigned afterwards, so the getters
   * always return the instance created then.
   */
  private IMarginStyleConfiguration fMarginStyle;

  private IHorizontalTextStyleConfiguration fHorizontalTextStyle;
  private IVerticalTextStyleConfiguration fVerticalTextStyle;
  private IAlignmentStyleConfiguration fAlignmentStyle;
  private IIconTextGapStyleConfiguration fIconTextGapStyle;

  /**
   * The provider, widget class, default widget class and style name go to the base class
   * unchanged; initStyles runs only after super has returned.
   */
  public RAbstractButtonStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass, String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
    initStyles();
  }

  public RAbstractButtonStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
    initStyles();
  }

  /**
   * getStyleProperties is read once into a local, so every sub-configuration below wraps the very
   * same object.
   */
  private void initStyles()
  {
    IStyleProperties styleProperties = getStyleProperties();
    fMarginStyle = new MarginStyleConfiguration(styleProperties);
    fHorizontalTextStyle = new HorizontalTextStyleConfiguration(styleProperties);
    fVerticalTextStyle = new VerticalTextStyleConfiguration(styleProperties);
    fAlignmentStyle = new AlignmentStyleConfiguration(styleProperties);
    fIconTextGapStyle = new IconTextGapStyleConfiguration(styleProperties);
  }

  /**
   * Hands back the object built by initStyles, so repeated calls give the same instance.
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

  public IMarginStyleConfiguration getMarginStyle()
  {
    return fMarginStyle;
  }

  public IIconTextGapStyleConfiguration getIconTextGapStyle()
  {
    return fIconTextGapStyle;
  }
}
