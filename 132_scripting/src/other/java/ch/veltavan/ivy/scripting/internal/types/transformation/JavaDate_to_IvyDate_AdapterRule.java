/*
 * Wraps a java.util.Date in a new Ivy Date through its constructor; the fully qualified Ivy name
 * is needed because java.util.Date is imported under the short name.
 */
package ch.veltavan.ivy.scripting.internal.types.transformation;

import ch.veltavan.ivy.scripting.types.impl.AbstractIvyAdapterRule;

import java.util.Date;

/**
 * Transformation from <code>java.util.Date</code> to <code>ch.veltavan.ivy.scripting.objects.Date</code>.
 */
public class JavaDate_to_IvyDate_AdapterRule extends AbstractIvyAdapterRule<Date, ch.veltavan.ivy.scripting.objects.Date> {

	public final static JavaDate_to_IvyDate_AdapterRule SINGLETON = new JavaDate_to_IvyDate_AdapterRule();

	private JavaDate_to_IvyDate_AdapterRule() {
		super(Date.class, ch.veltavan.ivy.scripting.objects.Date.class);
	}

	@Override
	public ch.veltavan.ivy.scripting.objects.Date mapInternal(Date externalObject) {
		return new ch.veltavan.ivy.scripting.objects.Date(externalObject);
	}
}
