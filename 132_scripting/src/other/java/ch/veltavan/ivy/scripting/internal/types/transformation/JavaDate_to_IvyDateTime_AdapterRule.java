/*
 * Wraps a java.util.Date in a new Ivy DateTime through the DateTime constructor, with SINGLETON as
 * the only instance the private constructor permits.
 */
package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.util.Date;

/**
 * Transformation from <code>java.util.Date</code> to <code>ch.veltavan.ivy.scripting.objects.DateTime</code>.
 */
public class JavaDate_to_IvyDateTime_AdapterRule extends AbstractIvyAdapterRule<Date, DateTime> {

	public final static JavaDate_to_IvyDateTime_AdapterRule SINGLETON = new JavaDate_to_IvyDateTime_AdapterRule();

	private JavaDate_to_IvyDateTime_AdapterRule() {
		super(Date.class, DateTime.class);
	}

	@Override
	public DateTime mapInternal(Date externalObject) {
		return new DateTime(externalObject);
	}
}
