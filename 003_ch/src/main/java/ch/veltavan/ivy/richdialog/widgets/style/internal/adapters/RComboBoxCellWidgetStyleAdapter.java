/*
 * Styles the combo box cell widget. When its renderer implements IIvyStyleableCellRenderer, the
 * configuration's list style is copied onto it through the static helper in RComboBoxStyleAdapter,
 * and then the component-level properties are applied.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.IIvyStyleableCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.RComboBoxCellWidget;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IWidgetStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RComboBoxCellWidgetStyleConfiguration;

import com.solvozo.base.application.IComboBoxCellRenderer;

public class RComboBoxCellWidgetStyleAdapter extends RComponentStyleAdapter<RComboBoxCellWidget, RComboBoxCellWidgetStyleConfiguration>
{
  public RComboBoxCellWidgetStyleAdapter(RComboBoxCellWidget widget, IWidgetStyleFactory<RComboBoxCellWidget, RComboBoxCellWidgetStyleConfiguration> styleFactory)
  {
    super(widget, styleFactory);
  }

  @Override
  protected void updateStyle(RComboBoxCellWidgetStyleConfiguration styleConfiguration)
  {
    IComboBoxCellRenderer renderer = getWidget().getRenderer();
    // instanceof is false for a null renderer. A widget with no renderer, or with a plain
    // IComboBoxCellRenderer, therefore gets only the component styling.
    if (renderer instanceof IIvyStyleableCellRenderer)
    {
      RComboBoxStyleAdapter.updateIvyRendererStyle(styleConfiguration.getListStyle(), (IIvyStyleableCellRenderer) renderer);
    }
    super.updateStyle(styleConfiguration);
  }
}
