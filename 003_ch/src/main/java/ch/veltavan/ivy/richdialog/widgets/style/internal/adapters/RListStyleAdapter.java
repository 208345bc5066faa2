/*
 * Styles a list widget: when its current cell renderer is an IIvyStyleableCellRenderer, the list
 * part of the configuration is handed to RComboBoxStyleAdapter's shared renderer helper, and then
 * the base adapter applies the common component style.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.components.RList;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.IIvyStyleableCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RListStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RListStyleConfiguration;

import com.solvozo.base.application.IListCellRenderer;

/**
 * Adapter to configure the style of a RList
 * 
 */
public class RListStyleAdapter extends RComponentStyleAdapter<RList, RListStyleConfiguration>
{

  /**
   * Create a new {@link RListStyleAdapter} for a {@link RList}
   * 
   * @param widget
   * @param styleFactory
   */
  public RListStyleAdapter(RList widget, RListStyleFactory styleFactory)
  {
    super(widget, styleFactory);
  }

  @Override
  protected void updateStyle(RListStyleConfiguration styleConfiguration)
  {
    IListCellRenderer renderer = getWidget().getCellRenderer();
    // Any other renderer type, including null, is left unstyled here, and only the base style
    // below still applies.
    if (renderer instanceof IIvyStyleableCellRenderer)
    {
      RComboBoxStyleAdapter.updateIvyRendererStyle(styleConfiguration.getListStyle(), (IIvyStyleableCellRenderer)renderer);
    }
    super.updateStyle(styleConfiguration);
  }

}
