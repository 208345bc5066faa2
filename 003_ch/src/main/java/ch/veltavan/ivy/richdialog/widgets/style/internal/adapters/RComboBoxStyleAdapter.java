/*
 * Styles an RComboBox by copying the list style's selection, even-row and odd-row colors and fonts
 * onto a stylable renderer, and then applying the component-level properties. The copying lives in
 * a package-private static method, so the combo box cell widget adapter can reuse it with its own
 * list style.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.components.RComboBox;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.IIvyStyleableCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IListStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RComboBoxStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RComboBoxStyleConfiguration;

import com.solvozo.base.application.IComboBoxCellRenderer;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;

/**
 * WARNING: This class is internal and can be changed without notice. Do not use it.
 */

public class RComboBoxStyleAdapter extends RComponentStyleAdapter<RComboBox, RComboBoxStyleConfiguration>
{
  public RComboBoxStyleAdapter(RComboBox widget, RComboBoxStyleFactory styleFactory)
  {
    super(widget, styleFactory);
  }

  @Override
  protected void updateStyle(RComboBoxStyleConfiguration styleConfiguration)
  {
    IComboBoxCellRenderer renderer = getWidget().getRenderer();
    // A renderer that is null or is not an IIvyStyleableCellRenderer is left untouched, and only
    // the inherited component properties are applied.
    if (renderer instanceof IIvyStyleableCellRenderer)
    {
      updateIvyRendererStyle(styleConfiguration.getListStyle(), (IIvyStyleableCellRenderer) renderer);
    }
    super.updateStyle(styleConfiguration);
  }

  /**
   * Copies nine values, grouped as selection, even rows and odd rows, each only when the
   * configuration returns non-null. A null leaves whatever the renderer already had. For example,
   * a style that sets only the odd-row background calls just setOddRowBackgroundColor. One color
   * variable and one font variable are reused across the groups.
   */
  static void updateIvyRendererStyle(IListStyleConfiguration styleConfiguration, IIvyStyleableCellRenderer ivyRenderer)
  {
    Color color = styleConfiguration.getSelectionForegroundColor();
    if (color != null)
    {
      ivyRenderer.setSelectionForegroundColor(color);
    }
    color = styleConfiguration.getSelectionBackgroundColor();
    if (color != null)
    {
      ivyRenderer.setSelectionBackgroundColor(color);
    }
    Font font = styleConfiguration.getSelectionFont();
    if (font != null)
    {
      ivyRenderer.setSelectionFont(font);
    }
    color = styleConfiguration.getEvenRowBackgroundColor();
    if (color != null)
    {
      ivyRenderer.setEvenRowBackgroundColor(color);
    }
    color = styleConfiguration.getEvenRowForegroundColor();
    if (color != null)
    {
      ivyRenderer.setEvenRowForegroundColor(color);
    }
    font = styleConfiguration.getEvenRowFont();
    if (font != null)
    {
      ivyRenderer.setEvenRowFont(font);
    }
    color = styleConfiguration.getOddRowBackgroundColor();
    if (color != null)
    {
      ivyRenderer.setOddRowBackgroundColor(color);
    }
    color = styleConfiguration.getOddRowForegroundColor();
    if (color != null)
    {
      ivyRenderer.setOddRowForegroundColor(color);
    }
    font = styleConfiguration.getOddRowFont();
    if (font != null)
    {
      ivyRenderer.setOddRowFont(font);
    }
  }
}
