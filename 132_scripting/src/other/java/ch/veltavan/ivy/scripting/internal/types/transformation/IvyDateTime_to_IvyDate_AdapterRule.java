/*
 * Narrows an Ivy DateTime to an Ivy Date by returning what DateTime.getDate yields; this rule
 * performs no conversion of its own, and its private constructor leaves SINGLETON as the only
 * instance.
 */
package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Transformation from <code>ch.veltavan.ivy.scripting.objects.DateTime</code> to <code>ch.veltavan.ivy.scripting.objects.Date</code>.
 */
public class IvyDateTime_to_IvyDate_AdapterRule extends AbstractIvyAdapterRule<DateTime, Date> {

	public final static IvyDateTime_to_IvyDate_AdapterRule SINGLETON = new IvyDateTime_to_IvyDate_AdapterRule();
	
	private IvyDateTime_to_IvyDate_AdapterRule() {
		super(DateTime.class, Date.class);
	}

	@Override
	public Date mapInternal(DateTime dateTime) {
		return dateTime.getDate();
	}
	
}
