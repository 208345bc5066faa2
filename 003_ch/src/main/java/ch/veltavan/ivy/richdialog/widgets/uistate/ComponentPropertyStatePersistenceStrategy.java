/*
 * Persists one property of a widget by reflection, moving its value between the component's getter
 * or setter and the widget store, with the property name as the key. The store method is chosen
 * from the declared property type. Only boolean, String, BigDecimal, double, long, int (primitive
 * or wrapper) and Date are handled, and any other type makes store and restore throw. An optional
 * validator can skip a value on either side. Failures surface as IllegalStateException naming the
 * widget path and property, which AbstractComponentStatePersistenceStrategy catches and logs.
 */
package ch.veltavan.ivy.richdialog.widgets.uistate;

import ch.veltavan.ivy.richdialog.config.eventmapping.WidgetPath;
import ch.veltavan.ivy.richdialog.exec.uistate.IUiStatePersistenceStrategy;
import ch.veltavan.ivy.richdialog.exec.usercontext.IRichDialogUserContextWidgetStore;

import com.solvozo.base.application.ULCComponent;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Date;

public class ComponentPropertyStatePersistenceStrategy implements
		IUiStatePersistenceStrategy {

	/**
	 * Holds the resolved read and write methods and the property name, which is also the key in
	 * the widget store.
	 */
	private PropertyDescriptor fPropertyDescriptor;
	/**
	 * May be null, in which case every value is accepted.
	 */
	private IPropertyStateValueValidator fWidgetPropertyValueValidator;

	public ComponentPropertyStatePersistenceStrategy(Class<?> observedClass,
			String propertyName, String getMethodName, String setMethodName,
			IPropertyStateValueValidator widgetPropertyValueValidator)
			throws IntrospectionException, SecurityException,
			NoSuchMethodException {
		// Class.getMethod finds only public methods, inherited ones included, and here the getter
		// must take no arguments.
		Method getMethod = observedClass.getMethod(getMethodName);
		// The setter is looked up with the getter's return type as its single parameter, so both
		// must agree exactly; a getter returning double needs a setter taking double.
		Method setMethod = observedClass.getMethod(setMethodName,
				getMethod.getReturnType());
		// Passing explicit methods lets the property name differ from the accessor names;
		// PropertyDescriptor still checks that the two methods fit together and throws
		// IntrospectionException if they do not.
		fPropertyDescriptor = new PropertyDescriptor(propertyName, getMethod,
				setMethod);
		fWidgetPropertyValueValidator = widgetPropertyValueValidator;
	}

	public ComponentPropertyStatePersistenceStrategy(Class<?> observedClass,
			String propertyName) throws IntrospectionException,
			SecurityException {
		// Derives the accessors from the name by bean conventions, e.g. "visible" resolves to
		// isVisible or getVisible and setVisible. No validator is set here, so isInvalid is always
		// false for such an instance.
		fPropertyDescriptor = new PropertyDescriptor(propertyName,
				observedClass);
	}

	@Override
	public void storeState(ULCComponent component,
			IRichDialogUserContextWidgetStore widgetStore) {
		try {
			// The getter's primitive results arrive boxed, so a property of type int yields an
			// Integer here.
			Object fieldValue = fPropertyDescriptor.getReadMethod().invoke(
					component);
			Class<?> fieldType = fPropertyDescriptor.getPropertyType();
			String propertyName = fPropertyDescriptor.getName();
			
			// A vetoed value is simply not written, so whatever the store held before under this
			// name stays as it was.
			if (isInvalid(propertyName, fieldValue)) {
				return;
			}
			
			// Matches the declared type or a subtype. Boolean matches as the wrapper or primitive type,
			// and any other type throws.
			if (Boolean.class.isAssignableFrom(fieldType)
					|| boolean.class.isAssignableFrom(fieldType)) {
				widgetStore.setBooleanSetting(propertyName, (Boolean) fieldValue);
			} else if (String.class.isAssignableFrom(fieldType)) {
				widgetStore.setStringSetting(propertyName, (String) fieldValue);
			} else if (BigDecimal.class.isAssignableFrom(fieldType)) {
				widgetStore.setBigDecimalSetting(propertyName, (BigDecimal) fieldValue);
			} else if (Double.class.isAssignableFrom(fieldType)
					|| double.class.isAssignableFrom(fieldType)) {
				widgetStore.setDoubleSetting(propertyName, (Double) fieldValue);
			} else if (Long.class.isAssignableFrom(fieldType)
					|| long.class.isAssignableFrom(fieldType)) {
				widgetStore.setLongSetting(propertyName, (Long) fieldValue);
			} else if (Integer.class.isAssignableFrom(fieldType)
					|| int.class.isAssignableFrom(fieldType)) {
				// For a property declared int, the Boolean, String, BigDecimal, Double and Long
				// tests all fail, and int.class.isAssignableFrom(int.class) selects
				// setIntegerSetting with the boxed Integer.
				widgetStore.setIntegerSetting(propertyName, (Integer) fieldValue);
			} else if (Date.class.isAssignableFrom(fieldType)) {
				widgetStore.setDateSetting(propertyName, (Date) fieldValue);
			} else {
				// This exception is a RuntimeException, so the first catch below rethrows it as it
				// is instead of wrapping it a second time.
				throw new IllegalStateException(
						"Error while restore UI-state of component <"
								.concat(new WidgetPath(component).toString())
								.concat(", ")
								.concat(fPropertyDescriptor.getName())
								.concat(">. ")
								.concat("Data type ")
								.concat(fieldType.getName())
								.concat(" is not supported."));
			}
		} catch (RuntimeException ex) {
			// Exceptions thrown inside the getter itself come wrapped in
			// InvocationTargetException, which is checked, so they reach the second catch instead
			// of this one.
			throw ex;
		} catch (Exception ex) {
			// Checked reflection failures such as InvocationTargetException or
			// IllegalAccessException are wrapped with the widget path and property name.
			throw new IllegalStateException(
					"Error while restore UI-state of component <"
							.concat(new WidgetPath(component).toString())
							.concat(", ")
							.concat(fPropertyDescriptor.getName())
							.concat(">"), ex);
		}
	}

	@Override
	public void restoreState(ULCComponent component,
			IRichDialogUserContextWidgetStore widgetStore) {
		String propertyName = fPropertyDescriptor.getName();
		// Without a stored entry the widget keeps its current value, so a first run or a newly
		// added property changes nothing.
		if (!widgetStore.hasSetting(propertyName)) {
			return;
		}
		
		try {
			Object fieldValue = null;
			Class<?> fieldType = fPropertyDescriptor.getPropertyType();
			// The test runs the other way round from storeState: it asks whether a value of each
			// store type can be assigned to the declared type. A property declared Object
			// therefore takes the Boolean branch, and one declared Number takes the BigDecimal
			// branch.
			if (fieldType.isAssignableFrom(Boolean.class)
					|| fieldType.isAssignableFrom(boolean.class)) {
				fieldValue = widgetStore.getBooleanSetting(propertyName);
			} else if (fieldType.isAssignableFrom(String.class)) {
				fieldValue = widgetStore.getStringSetting(propertyName);
			} else if (fieldType.isAssignableFrom(BigDecimal.class)) {
				fieldValue = widgetStore.getBigDecimalSetting(propertyName);
			} else if (fieldType.isAssignableFrom(Double.class)
					|| fieldType.isAssignableFrom(double.class)) {
				fieldValue = widgetStore.getDoubleSetting(propertyName);
			} else if (fieldType.isAssignableFrom(Long.class)
					|| fieldType.isAssignableFrom(long.class)) {
				fieldValue = widgetStore.getLongSetting(propertyName);
			} else if (fieldType.isAssignableFrom(Integer.class)
					|| fieldType.isAssignableFrom(int.class)) {
				fieldValue = widgetStore.getIntegerSetting(propertyName);
			} else if (fieldType.isAssignableFrom(Date.class)) {
				fieldValue = widgetStore.getDateSetting(propertyName); 
			} else {
				// Every exception in this try, this one included, is caught below and wrapped once
				// more in a new IllegalStateException.
				throw new IllegalStateException(
						"Error while store UI-state of component <"
								.concat(new WidgetPath(component).toString())
								.concat(", ")
								.concat(fPropertyDescriptor.getName())
								.concat(">. ")
								.concat("Data type ")
								.concat(fieldType.getName())
								.concat(" is not supported."));
			}

			// The validator sees the value read from the store, so a rejected value never reaches
			// the widget.
			if (isInvalid(propertyName, fieldValue)) {
				return;
			}
			
			// Reflection unboxes the value for a primitive parameter; a null value for such a
			// parameter, or any exception from the setter, ends in the catch below.
			fPropertyDescriptor.getWriteMethod().invoke(component, fieldValue);
		} catch (Exception ex) {
			throw new IllegalStateException(
					"Error while restore UI-state of component <"
							.concat(new WidgetPath(component).toString())
							.concat(", ")
							.concat(fPropertyDescriptor.getName())
							.concat(">"), ex);
		}
	}
	
	/**
	 * Returns true only when a validator is set and rejects the value; without a validator every
	 * value passes.
	 */
	private boolean isInvalid(String propertyName, Object fieldValue) {
		if (fWidgetPropertyValueValidator != null) {
			if (!fWidgetPropertyValueValidator.validate(propertyName,
					fieldValue)) {
				return true;
			}
		}
		return false;
	}
}
