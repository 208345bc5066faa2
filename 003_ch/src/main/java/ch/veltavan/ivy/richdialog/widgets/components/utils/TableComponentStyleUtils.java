/*
 * Decides whether an RTable or RTableTree carries any header styling. Both public overloads feed
 * one private check, which first reads the widget's own inline style properties and looks for
 * three header keys. If none is found, it resolves the widget's named style through
 * StyleConfigurationProvider, keyed by the widget's runtime class, and tests the table style found
 * there for a non-null header colour or font. The only state is the constant key list.
 */
package ch.veltavan.ivy.richdialog.widgets.components.utils;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.richdialog.widgets.components.RTable;
import ch.veltavan.ivy.richdialog.widgets.components.RTableTree;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableClass;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.StyleConfigurationProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.ITableTreeStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RTableStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RTableTreeStyleConfiguration;

/**
 *
 * Utility class for {@link RTable} and {@link RTableTree} components.
 *
 */
public final class TableComponentStyleUtils
{
  /**
   * An inline property set that defines any one of these keys counts as header styling, whatever
   * the key's value is.
   */
  private static final String[] HEADER_PROPERTIES = {"headerBackgroundColor", "headerForegroundColor", "headerFont"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

  /**
   * The class holds only static helpers, so no instances are made.
   */
  private TableComponentStyleUtils()
  {
    // NOP
  }

  /**
   *
   * @param table
   *          a RTable component
   *
   * @return true if the RTable component has header styles defined, false otherwise
   */
  public static boolean hasHeaderStyles(RTable table)
  {
    return stylableWidgetHasHeaderStyles(table);
  }

  /**
   *
   * @param tableTree
   *          a RTableTree component
   *
   * @return true if the RTableTree component has header styles defined, false otherwise
   */
  public static boolean hasHeaderStyles(RTableTree tableTree)
  {
    return stylableWidgetHasHeaderStyles(tableTree);
  }

  /**
   * The suppression covers the cast of getClass() further down, which the runtime cannot check
   * against the generic bound.
   */
  @SuppressWarnings("unchecked")
  private static boolean stylableWidgetHasHeaderStyles(IStylableWidget stylableWidget)
  {
    String localStyleProperties = stylableWidget.getStyleProperties();
    // With no inline properties, the check goes straight to the named style.
    if (localStyleProperties != null)
    {
      Anything localStyles = Anything.read(localStyleProperties);
      // A null result from read means nothing usable was read, so the named style is checked
      // instead.
      if (localStyles != null)
      {
        // The first defined key wins: if only headerFont is defined, the third iteration returns
        // true.
        for (String property : HEADER_PROPERTIES)
        {
          if (localStyles.isDefined(property))
          {
            return true;
          }
        }
      }
    }

    // Reached when the inline properties are null, unreadable or lack all three keys.
    String styleReference = stylableWidget.getStyle();
    if (styleReference != null)
    {
      // The widget's concrete class, such as RTable, selects which family of named styles is
      // searched.
      Class<? extends IStylableClass> stylableClass = (Class<? extends IStylableClass>) stylableWidget.getClass();
      IStyleConfiguration style = StyleConfigurationProvider.getStyleConfiguration(stylableClass, styleReference);
      if (hasTableStyle(style))
      {
        return true;
      }
    }
    return false;
  }

  private static boolean hasTableStyle(IStyleConfiguration style)
  {
    // getTableStyle yields null for any configuration that is neither table type, including a null
    // style, since instanceof is false for null.
    ITableTreeStyleConfiguration tableStyle = getTableStyle(style);
    if (tableStyle != null && hasHeaderStyle(tableStyle))
    {
      return true;
    }
    return false;
  }

  private static ITableTreeStyleConfiguration getTableStyle(IStyleConfiguration style)
  {
    if (style instanceof RTableStyleConfiguration)
    {
      return ((RTableStyleConfiguration) style).getTableStyle();
    }
    if (style instanceof RTableTreeStyleConfiguration)
    {
      return ((RTableTreeStyleConfiguration) style).getTableStyle();
    }
    return null;
  }

  private static boolean hasHeaderStyle(ITableTreeStyleConfiguration tableStyle)
  {
    // The result is false only when all three header attributes are null; a single non-null one
    // makes it true.
    return !(tableStyle.getHeaderBackgroundColor() == null && tableStyle.getHeaderForegroundColor() == null && tableStyle.getHeaderFont() == null);
  }
}
