/*
 * Vetoes a property value; false skips storing or restoring it.
 */
package ch.veltavan.ivy.richdialog.widgets.uistate;

public interface IPropertyStateValueValidator {
	public boolean validate(String propertyName, Object fieldValue);
}
