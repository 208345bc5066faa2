/*
 * Collects per-property persistence handlers for one component class and runs them as a group.
 * Subclasses register properties through the two add methods, as
 * RSplitPaneStatePersistenceStrategy does in its constructor, and each call builds a
 * ComponentPropertyStatePersistenceStrategy against the class returned by getComponentClass.
 * storeState and restoreState then walk the handlers in registration order. A handler that throws
 * is logged as a warning and the loop moves on, so one broken property does not stop the others.
 */
package ch.veltavan.ivy.richdialog.widgets.uistate;

import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.exec.uistate.IComponentStatePersistenceStrategy;
import ch.veltavan.ivy.richdialog.exec.uistate.IUiStatePersistenceStrategy;
import ch.veltavan.ivy.richdialog.exec.usercontext.IRichDialogUserContextWidgetStore;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ULCComponent;

import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractComponentStatePersistenceStrategy
		implements IComponentStatePersistenceStrategy {
	private static final Logger LOGGER = Logger
			.getPackageLogger(AbstractComponentStatePersistenceStrategy.class);

	/**
	 * Handlers in the order they were added; duplicates are not filtered, so adding the same
	 * property twice stores and restores it twice.
	 */
	private List<IUiStatePersistenceStrategy> observedSettings = new ArrayList<IUiStatePersistenceStrategy>();

	protected static Logger getPackageLogger() {
		return LOGGER;
	}

	/**
	 * Resolves the accessors by bean conventions on the component class, so matching get/is and
	 * set methods must exist. Otherwise IntrospectionException is thrown and nothing is added.
	 */
	public void addObservedBeanProperty(String propertyName)
			throws IntrospectionException {
		ComponentPropertyStatePersistenceStrategy provider = new ComponentPropertyStatePersistenceStrategy(
				getComponentClass(), propertyName);
		observedSettings.add(provider);
		getPackageLogger().debug("Registered observed property "
				.concat(getComponentClass().getSimpleName()).concat(".")
				.concat(propertyName));
	}

	/**
	 * Lets the stored key differ from the accessor names and attaches a validator that can veto
	 * values in both directions. A missing getter or setter throws before anything is added. For
	 * RSplitPane the debug line reads "Registered observed property
	 * RSplitPane.DividerLocationRelative".
	 */
	public void addObservedProperty(
			String propertyName,
			String getMethodName,
			String setMethodName,
			IPropertyStateValueValidator widgetPropertyValueValidator)
			throws IntrospectionException, NoSuchMethodException {
		ComponentPropertyStatePersistenceStrategy provider = new ComponentPropertyStatePersistenceStrategy(
				getComponentClass(), propertyName, getMethodName, setMethodName,
				widgetPropertyValueValidator);
		observedSettings.add(provider);
		getPackageLogger().debug("Registered observed property "
				.concat(getComponentClass().getSimpleName()).concat(".")
				.concat(propertyName));
	}

	@Override
	public void storeState(ULCComponent component,
			IRichDialogUserContextWidgetStore widgetStore) {
		for (IUiStatePersistenceStrategy handler : observedSettings) {
			getPackageLogger().debug(
					"Store configuration of " + component.getName());
			// The try sits inside the loop so each handler still runs when an earlier one fails;
			// the failure is logged with the component's widget path.
			try {
				handler.storeState(component, widgetStore);
			} catch (Exception ex) {
				getPackageLogger().warn(
						"Error while storing UI-state of omponent "
								+ "''{0}''.", ex,
						new WidgetPath(component));
			}
		}
	}

	@Override
	public void restoreState(ULCComponent component,
			IRichDialogUserContextWidgetStore widgetStore) {
		for (IUiStatePersistenceStrategy handler : observedSettings) {
			// Same isolation as in storeState: a failing handler is logged and the remaining
			// handlers still restore their values.
			try {
				getPackageLogger().debug(
						"Restore configuration of " + component.getName());
				handler.restoreState(component, widgetStore);
			} catch (Exception ex) {
				getPackageLogger().warn(
						"Error while restoring UI-state of component "
								+ "''{0}''.", ex,
						new WidgetPath(component));
			}
		}
	}
}
