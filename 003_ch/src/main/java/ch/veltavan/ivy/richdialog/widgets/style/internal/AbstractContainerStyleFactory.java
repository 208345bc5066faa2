/*
 * Base for style factories of container widgets: it only forwards its constructor arguments up the
 * factory chain and names RContainer as the fallback style class that AbstractStyleFactory hands
 * to StyleProperties.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal;

import ch.veltavan.ivy.config.IConfigurationClassMetaInformation;
import ch.veltavan.ivy.richdialog.widgets.containers.RContainer;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;

public abstract class AbstractContainerStyleFactory<T extends IStylableWidget, D extends IWidgetStyleConfiguration>
	extends AbstractWidgetStyleFactory<T, D> {
	protected AbstractContainerStyleFactory(IStylePropertyProvider propertyProvider,
			IConfigurationClassMetaInformation metaInformation) {
		super(propertyProvider, metaInformation);
	}

	public String getDefaultStyleClass() {
		return RContainer.class.getName();
	}

}
