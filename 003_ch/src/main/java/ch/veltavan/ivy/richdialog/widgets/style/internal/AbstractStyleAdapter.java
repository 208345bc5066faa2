/*
 * Holds a widget's style name and local style properties, builds the matching style configuration
 * lazily through the factory and pushes it to the widget. Each setter drops the cached
 * configuration and reapplies, so the next getStyleConfiguration rebuilds it from the current
 * values. Subclasses implement updateStyle(D) to copy the configuration onto the widget.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal;

import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.StyleConfigurationProvider;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCMenuItem;
import com.solvozo.base.application.table.ITableCellEditor;

/**
 * Basis class for the implementation of IStyleAdapter
 */
public abstract class AbstractStyleAdapter<T extends IStylableWidget, D extends IWidgetStyleConfiguration>
	implements IStyleAdapter
{
	/**
	 * Style name; never null, since setStyle replaces null with "default".
	 */
	private String style = "default";
	private String localStyleProperties;
  private T widget;
  private IWidgetStyleFactory<T, D> styleConfigurationFactory;
  private D styleConfig;

  protected AbstractStyleAdapter(T argWidget, IWidgetStyleFactory<T, D> argStyleConfigurationFactory)
  {
    assert argWidget != null : "Parameter _widget must not be null";
    assert argStyleConfigurationFactory != null : "Parameter _styleConfigurationFactory must not be null";
    widget = argWidget;
    styleConfigurationFactory = argStyleConfigurationFactory;
  }
  
  protected T getWidget()
  {
    return widget;
  }

  public String getStyle()
	{
		return style;
	}

	public void setStyle(String argStyle)
	{
		style = argStyle;
		if (style == null)
		{
			style = "default";
		}
		styleConfig = null;
		updateStyleAndLayout();
	}

	public String getStyleProperties()
	{
		return localStyleProperties;
	}

	public void setStyleProperties(String properties)
	{
		// Skips work when the text is unchanged; while the current value is null every call
		// refreshes, even if null is passed again.
		if (localStyleProperties == null || !localStyleProperties.equals(properties))
		{
			localStyleProperties = properties;
			styleConfig = null;
			updateStyleAndLayout();
		}
	}

	protected D getStyleConfiguration()
	{
		if (styleConfig == null)
		{
      // The configuration is built for the stylable class that StyleConfigurationProvider maps the
      // widget's runtime class to, not for the runtime class itself.
      @SuppressWarnings("unchecked")
      Class<?> stylableClass = StyleConfigurationProvider.getStylableClass((Class<? extends IStylableWidget>)getWidget().getClass());
      styleConfig = styleConfigurationFactory.createStyleConfiguration(stylableClass.getName(), style, localStyleProperties);
		}
		return styleConfig;
	}
	
	public void reapply()
	{
		updateStyleAndLayout();
	}
	
	private void updateStyleAndLayout()
	{
  	T updateableWidget = getWidget();
  	// Only ULCComponent widgets are updated; for any other widget this does nothing.
  	if (updateableWidget instanceof ULCComponent)
  	{
  		// A widget with a parent gets both style and layout; without a parent only menu items,
  		// dialog panels and table cell editors get the style, and any other widget gets nothing.
  		if (((ULCComponent)updateableWidget).getParent() != null)
  		{
  			updateStyle();
  			updateLayoutStyle(null);
  		}
  		else if (updateableWidget instanceof ULCMenuItem)
  		{
  		  updateStyle();
  		}
  		// Update style, but not the layout
  		else if (updateableWidget instanceof IRichDialogPanel)
  		{
  			updateStyle();
  		}
  		// Set correct cell properties.
  		else if (updateableWidget instanceof ITableCellEditor)
  		{
  			updateStyle();
  		}
  	}
	}

	public void updateStyle()
	{
		updateStyle(getStyleConfiguration());
	}

	protected abstract void updateStyle(D config);

}
