/*
 * Converts an Ivy Time into a java.util.Date by delegating to Time.toJavaDate, with SINGLETON as
 * the only instance the private constructor permits.
 */
package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.util.Date;

/**
 * Transformation from <code>ch.veltavan.ivy.scripting.objects.Time</code> to <code>java.util.Date</code>.
 */
public class IvyTime_to_JavaDate_AdapterRule extends AbstractIvyAdapterRule<Time, Date> {

	public final static IvyTime_to_JavaDate_AdapterRule SINGLETON = new IvyTime_to_JavaDate_AdapterRule();
	
	private IvyTime_to_JavaDate_AdapterRule() {
		super(Time.class, Date.class);
	}

	@Override
	public Date mapInternal(Time time) {
		return time.toJavaDate();
	}
}
