package ch.veltavan.ivy.resource.datamodel.internal;

import ch.veltavan.ivy.cluster.restricted.PmvClusterChannelMessage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ClearCacheOfProjectResourceDataModelMessage extends PmvClusterChannelMessage
{
	/**
	 * Creates a new message instance (for deserialization).
	 */
	public ClearCacheOfProjectResourceDataModelMessage()
	{
		// Externalizable needs this public no-argument constructor. The fields are filled
		// afterwards by readExternal.
		super();
	}

	/**
	 * Creates a new message instance.
	 * 
	 * @param providerName
	 *            name of the provider whose cache is cleared
	 * @param processModelVersionId
	 *            id of the process model version
	 */
	public ClearCacheOfProjectResourceDataModelMessage(String providerName, long processModelVersionId)
	{
		super(processModelVersionId);
		// Checked only when assertions are enabled. Otherwise a null name is written and read back
		// as null.
		assert providerName != null : "Parameter providerName must not be null";
		fProviderName = providerName;
	}

	/**
	 * @return the name of the provider
	 */
	public String getProviderName()
	{
		return fProviderName;
	}

	/**
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// Read order must mirror writeExternal: inherited fields first, then the provider name.
		super.readExternal(in);
		fProviderName = (String) in.readObject();
	}

	/**
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// Superclass fields go first so readExternal can consume them in the same order.
		super.writeExternal(out);
		out.writeObject(fProviderName);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
		builder.append("ProviderName", fProviderName);
		builder.appendSuper(super.toString());
		return builder.toString();
	}

	// private fields
	private String fProviderName;
}
