package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cluster.restricted.PmvClusterChannelMessage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * ClearCacheOfCmsMessage message, only used internally.
 * This message tells the cluster nodes to clear the cache of the cms named fCmsName.
 */
public class ClearCacheOfCmsMessage extends PmvClusterChannelMessage
{

  /**
   * Name of the CMS whose cache is cleared. Stays null after the no-arg constructor until
   * readExternal fills it.
   */
  private String fCmsName;

  /**
   * Default constructor required for deserializing the message. Please do not
   * use it to create an instance.
   */
  public ClearCacheOfCmsMessage()
  {
  }

  public ClearCacheOfCmsMessage(long processModelVersionIdentifier, String cmsName)
  {
    // The process model version id goes to the superclass. Receivers use it together with the name
    // to find the CMS.
    super(processModelVersionIdentifier);
    fCmsName = cmsName;
  }

  public String getCmsName()
  {
    return fCmsName;
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    // Must read in the same order writeExternal writes: superclass state first, then the CMS name.
    super.readExternal(in);
    fCmsName = (String) in.readObject();
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    out.writeObject(fCmsName);
  }

  @Override
  public String toString()
  {
    ToStringBuilder builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    builder.append("CmsName", fCmsName);
    builder.appendSuper(super.toString());
    return builder.toString();
  }

}
