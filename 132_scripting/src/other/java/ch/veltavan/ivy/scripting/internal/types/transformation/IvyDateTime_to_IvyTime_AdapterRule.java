/*
 * Narrows an Ivy DateTime to an Ivy Time by returning what DateTime.getTime yields; this rule
 * performs no conversion of its own, and its private constructor leaves SINGLETON as the only
 * instance.
 */
package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Transformation from <code>ch.veltavan.ivy.scripting.objects.DateTime</code> to <code>ch.veltavan.ivy.scripting.objects.Time</code>.
 */
public class IvyDateTime_to_IvyTime_AdapterRule extends AbstractIvyAdapterRule<DateTime, Time> {

	public final static IvyDateTime_to_IvyTime_AdapterRule SINGLETON = new IvyDateTime_to_IvyTime_AdapterRule();
	
	private IvyDateTime_to_IvyTime_AdapterRule() {
		super(DateTime.class, Time.class);
	}

	@Override
	public Time mapInternal(DateTime dateTime) {
		return dateTime.getTime();
	}
	
}
