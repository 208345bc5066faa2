/*
 * Converts an Ivy Date into a java.sql.Date through an intermediate java.util.Date.
 */
package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Transformation from <code>ch.veltavan.ivy.scripting.objects.Date</code> to <code>java.sql.Date</code>.
 */
public class IvyDate_to_SqlDate_AdapterRule extends AbstractIvyAdapterRule<Date, java.sql.Date> {

	public final static IvyDate_to_SqlDate_AdapterRule SINGLETON = new IvyDate_to_SqlDate_AdapterRule();

	private IvyDate_to_SqlDate_AdapterRule() {
		super(Date.class, java.sql.Date.class);
	}

	@Override
	public java.sql.Date mapInternal(Date ivyScriptObject) {
		// java.sql.Date is created from the millisecond instant of toJavaDate; that constructor
		// keeps the instant as given rather than cutting it to midnight.
		return new java.sql.Date(ivyScriptObject.toJavaDate().getTime());
	}
}
