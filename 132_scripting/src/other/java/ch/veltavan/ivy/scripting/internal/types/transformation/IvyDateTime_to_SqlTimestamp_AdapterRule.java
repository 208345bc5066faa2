/*
 * Converts an Ivy DateTime into a java.sql.Timestamp through an intermediate java.util.Date.
 */
package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.sql.Timestamp;

/**
 * Transformation from <code>ch.veltavan.ivy.scripting.objects.DateTime</code> to <code>java.sql.Timestamp</code>.
 */
public class IvyDateTime_to_SqlTimestamp_AdapterRule extends AbstractIvyAdapterRule<DateTime, Timestamp> {

	public final static IvyDateTime_to_SqlTimestamp_AdapterRule SINGLETON = new IvyDateTime_to_SqlTimestamp_AdapterRule();
	
	private IvyDateTime_to_SqlTimestamp_AdapterRule() {
		super(DateTime.class, Timestamp.class);
	}

	@Override
	public Timestamp mapInternal(DateTime ivyScriptObject) {
		// The Timestamp is built from the epoch milliseconds of toJavaDate, so it holds the same
		// instant with no precision finer than a millisecond.
		return new Timestamp(ivyScriptObject.toJavaDate().getTime());
	}
}
