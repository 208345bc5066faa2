/*
 * Converts an Ivy Date into a java.util.Date by delegating to Date.toJavaDate, with SINGLETON as
 * the only instance the private constructor permits.
 */
package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

/**
 * Transformation from <code>ch.veltavan.ivy.scripting.objects.Date</code> to <code>java.util.Date</code>.
 */
public class IvyDate_to_JavaDate_AdapterRule extends AbstractIvyAdapterRule<Date, java.util.Date> {

	public final static IvyDate_to_JavaDate_AdapterRule SINGLETON = new IvyDate_to_JavaDate_AdapterRule();
	
	private IvyDate_to_JavaDate_AdapterRule() {
		super(Date.class, java.util.Date.class);
	}

	@Override
	public java.util.Date mapInternal(Date ivyScriptObject) {
		return ivyScriptObject.toJavaDate();
	}
}
