/*
 * Appends "px" to values that are plain integers.
 */
package ch.veltavan.ivy.dialog.configuration.jsf.conversion.primefaces;

import ch.veltavan.ivy.dialog.configuration.jsf.conversion.JsfRefactorings;

public class NumberToPixelConverter implements JsfRefactorings.Builder.AttributeValueConverter {

	public static final JsfRefactorings.Builder.AttributeValueConverter INSTANCE = new NumberToPixelConverter();

	@Override
	public String convertValue(String value) {
		// "120" becomes "120px", and "-5" becomes "-5px". "50%", "" and values too large for an
		// int fail to parse and come back unchanged.
		try {
			Integer.parseInt(value);
			return value + "px";
		} catch (NumberFormatException ex) {
			return value;
		}
	}
}
