/*
 * Wraps a java.util.Date in a new Ivy Time through the Time constructor, with SINGLETON as the
 * only instance the private constructor permits.
 */
package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.util.Date;

/**
 * Transformation from <code>java.util.Date</code> to <code>ch.veltavan.ivy.scripting.objects.Time</code>.
 */
public class JavaDate_to_IvyTime_AdapterRule extends AbstractIvyAdapterRule<Date, Time> {

	public final static JavaDate_to_IvyTime_AdapterRule SINGLETON = new JavaDate_to_IvyTime_AdapterRule();

	private JavaDate_to_IvyTime_AdapterRule() {
		super(Date.class, Time.class);
	}

	@Override
	public Time mapInternal(Date externalObject) {
		return new Time(externalObject);
	}
}
