/*
 * Converts an Ivy Time into a java.sql.Time through an intermediate java.util.Date.
 */
package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Transformation from <code>ch.veltavan.ivy.scripting.objects.Time</code> to <code>java.sql.Time</code>.
 */
public class IvyTime_to_SqlTime_AdapterRule extends AbstractIvyAdapterRule<Time, java.sql.Time> {

	public final static IvyTime_to_SqlTime_AdapterRule SINGLETON = new IvyTime_to_SqlTime_AdapterRule();
	
	private IvyTime_to_SqlTime_AdapterRule() {
		super(Time.class, java.sql.Time.class);
	}

	@Override
	public java.sql.Time mapInternal(Time ivyScriptObject) {
		// java.sql.Time is created from the millisecond instant of toJavaDate, so it carries
		// whatever date part that instant has.
		return new java.sql.Time(ivyScriptObject.toJavaDate().getTime());
	}
}
