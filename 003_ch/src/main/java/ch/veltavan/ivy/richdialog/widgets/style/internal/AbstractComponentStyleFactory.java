/*
 * Base for style factories of component widgets: it only forwards its constructor arguments up the
 * factory chain and names RWidget as the fallback style class that AbstractStyleFactory hands to
 * StyleProperties.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal;

import ch.veltavan.ivy.config.IConfigurationClassMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.components.RWidget;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;

public abstract class AbstractComponentStyleFactory<T extends IStylableWidget, D extends IWidgetStyleConfiguration>
	extends AbstractWidgetStyleFactory<T, D> {
	protected AbstractComponentStyleFactory(IStylePropertyProvider propertyProvider,
			IConfigurationClassMetaInformation metaInformation) {
		super(propertyProvider, metaInformation);
	}

	public String getDefaultStyleClass() {
		return RWidget.class.getName();
	}

}
