/*
 * Holds one process data value together with its persistence flag. ProcessData serializes only the
 * entries whose flag is set, and setValue replaces the value and the flag together.
 */
package ch.veltavan.ivy.workflow.internal.processdatacache;

/**
 * Process data entry for the {@link ch.veltavan.ivy.workflow.IProcessData}
 * implementation.
 */
class ProcessDataValue
{
	private Object value;
	private boolean isPersistent;

	ProcessDataValue(Object _value, boolean _isPersistent)
	{
		this.value = _value;
		this.isPersistent = _isPersistent;
	}

	Object getValue()
	{
		return this.value;
	}

	boolean isPersistent()
	{
		return this.isPersistent;
	}

	public void setValue(Object _value, boolean _isPersistent)
	{
		this.value = _value;
		this.isPersistent = _isPersistent;
	}
}
