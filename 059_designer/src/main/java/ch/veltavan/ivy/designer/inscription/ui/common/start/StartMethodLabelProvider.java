/*
 * Supplies labels, icons and tooltips for start methods in JFace viewers. The styled label shows
 * the method text, struck out when the method is deprecated, followed by the first line of its
 * description in decoration style. The icon comes from the method's decorator URI, resolved with
 * the project name, and the tooltip shows the full description. A null element gives empty text,
 * no icon and an empty tooltip.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.start;

import ch.veltavan.ivy.process.config.activity.call.StartMethod;
import ch.veltavan.swt.icons.decorator.DecoratorImage;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.IToolTipProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;

public final class StartMethodLabelProvider extends LabelProvider implements IStyledLabelProvider, IToolTipProvider
{
  /**
   * Regex "\R" matches any line-break sequence, including "\r\n", "\n" and "\r".
   */
  private static final String NEW_LINE = "\\R";
  private static final Styler DEPRECATION_STYLER = new DeprecationStyler();
  /**
   * Shared empty label returned for null elements.
   */
  private static final StyledString EMPTY = new StyledString();
  private final String projectName;

  public StartMethodLabelProvider(String projectName)
  {
    this.projectName = projectName;
  }

  @Override
  public StyledString getStyledText(Object element)
  {
    var startMethod = toStartMethod(element);
    if (startMethod == null)
    {
      return EMPTY;
    }

    // A null styler leaves the method text unstyled.
    var styler = getStylerFor(startMethod);
    return createStyledText(startMethod.getText(), styler, startMethod.getDescription());
  }

  /**
   * Example: text "start" with description "Begins order\nSecond line" yields "start - Begins
   * order", where only the suffix uses the decorations style.
   */
  static StyledString createStyledText(String text, Styler textStyler, String description)
  {
    var styledText = new StyledString(text, textStyler);

    // Null, empty or whitespace-only descriptions add no suffix.
    if (StringUtils.isNotBlank(description))
    {
      // A limit of 2 splits only at the first line break, and a description with no break is used
      // whole.
      var firstLine = description.split(NEW_LINE, 2)[0];
      styledText.append(new StyledString(" - " + firstLine, StyledString.DECORATIONS_STYLER));
    }

    return styledText;
  }

  @Override
  public Image getImage(Object element)
  {
    var startMethod = toStartMethod(element);
    if (startMethod == null)
    {
      return null;
    }
    var decoratorUri = startMethod.getDecoratorUri();
    // A method without a decorator URI shows no icon.
    if (decoratorUri == null)
    {
      return null;
    }

    // The icon is built small, and the project name is supplied for absolute resolution of the
    // URI.
    var decorator = DecoratorImage.uri(decoratorUri)
            .small()
            .absolute(() -> this.projectName)
            .toDecorator();

    return (Image) decorator.icon();
  }

  @Override
  public String getToolTipText(Object element)
  {
    var startMethod = toStartMethod(element);
    if (startMethod == null)
    {
      return "";
    }

    // The tooltip carries the whole description, unlike the label, which shows only its first
    // line; a null description is returned as is.
    return startMethod.getDescription();
  }

  private static final class DeprecationStyler extends Styler
  {

    @Override
    public void applyStyles(TextStyle textStyle)
    {
      // Strikeout is the only style applied, marking the method as deprecated.
      textStyle.strikeout = true;
    }

  }

  private static Styler getStylerFor(StartMethod it)
  {
    if (it.isDeprecated())
    {
      return DEPRECATION_STYLER;
    }
    return null;
  }

  private static StartMethod toStartMethod(Object element)
  {
    // Any element that is not a StartMethod throws ClassCastException here; null passes through,
    // and each caller checks for it.
    return (StartMethod) element;
  }

}
