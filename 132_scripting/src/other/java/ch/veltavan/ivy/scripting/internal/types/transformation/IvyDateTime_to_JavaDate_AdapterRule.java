/*
 * Converts an Ivy DateTime into a java.util.Date by delegating to DateTime.toJavaDate, with
 * SINGLETON as the only instance the private constructor permits.
 */
package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.util.Date;

/**
 * Transformation from <code>ch.veltavan.ivy.scripting.objects.DateTime</code> to <code>java.util.Date</code>.
 */
public class IvyDateTime_to_JavaDate_AdapterRule extends AbstractIvyAdapterRule<DateTime, Date> {

	public final static IvyDateTime_to_JavaDate_AdapterRule SINGLETON = new IvyDateTime_to_JavaDate_AdapterRule();
	
	private IvyDateTime_to_JavaDate_AdapterRule() {
		super(DateTime.class, Date.class);
	}

	@Override
	public Date mapInternal(DateTime ivyScriptObject) {
		return ivyScriptObject.toJavaDate();
	}
}
