/*
 * Exposes one stored name/value configuration entry of a cluster node as an IProperty. The value
 * is kept as a string: typed getters parse it and typed setters format it back into a string
 * before storing it. Default value, description, enumeration values and display format come from
 * metadata that the ClusterConfigurationManager returns for the property's name, looked up again
 * on every call.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.cluster.internal.data.ClusterNodePropertyData;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.ivy.system.restricted.PropertyMetaData;

public class ClusterNodeProperty extends PersistentClientObject<ClusterNodePropertyData> implements IProperty
{
  private ClusterConfigurationManager fClusterConfigurationManager;

  /**
   * Returns the object provider to create this object
   *
   * @param clusterConfigurationManager the cluster configuration manager
   * @return the object provider
   */
  public static IPersistentClientObjectProvider<ClusterNodePropertyData, ClusterNodeProperty> factory(
          final ClusterConfigurationManager clusterConfigurationManager)
  {
    // The assertion runs only with assertions enabled; a null manager would otherwise fail only
    // when the provider builds an object.
    assert clusterConfigurationManager != null : "Parameter clusterConfigurationManager must not be null";

    return (handle) -> new ClusterNodeProperty(clusterConfigurationManager, handle);
  }

  private ClusterNodeProperty(final ClusterConfigurationManager clusterConfigurationManager,
          final IPersistentObjectHandle<ClusterNodePropertyData> dataHandle)
  {
    super(clusterConfigurationManager.getPersistencyService(), ClusterNodePropertyData.class, dataHandle);
    fClusterConfigurationManager = clusterConfigurationManager;
  }

  @Override
  public boolean getBooleanDefaultValue() throws PersistencyException
  {
    return getMetaData().getBooleanDefaultValue();
  }

  @Override
  public boolean getBooleanValue() throws PersistencyException
  {
    // Any stored text other than "true" (ignoring case) reads as false, so this never fails on bad
    // text.
    return Boolean.parseBoolean(getData().getPropertyValue());
  }

  @Override
  public String getDefaultValue() throws PersistencyException
  {
    return getMetaData().getDefaultValue();
  }

  @Override
  public String getDescriptionReference() throws PersistencyException
  {
    return getMetaData().getDescriptionReference();
  }

  @Override
  public String getDescription() {
    return getMetaData().getDescription();
  }

  @Override
  public String[] getEnumerationValues() throws PersistencyException
  {
    return getMetaData().getEnumerationValues();
  }

  @Override
  public int getIntDefaultValue() throws PersistencyException
  {
    return getMetaData().getIntDefaultValue();
  }

  @Override
  public int getIntValue() throws PersistencyException
  {
    // A stored value that is not a decimal int, such as "abc", makes this throw
    // NumberFormatException; getLongValue behaves the same for long.
    return Integer.parseInt(getData().getPropertyValue());
  }

  @Override
  public long getLongDefaultValue() throws PersistencyException
  {
    return getMetaData().getLongDefaultValue();
  }

  @Override
  public long getLongValue() throws PersistencyException
  {
    return Long.parseLong(getData().getPropertyValue());
  }

  @Override
  public String getName() throws PersistencyException
  {
    return getData().getPropertyName();
  }

  @Override
  public UserInterfaceFormat getUserInterfaceFormat() throws PersistencyException
  {
    return getMetaData().getUserInterfaceFormat();
  }

  @Override
  public String getValue() throws PersistencyException
  {
    return getData().getPropertyValue();
  }

  @Override
  public void setValue(final String value) throws PersistencyException
  {
    // Every typed setter ends here, so all values are stored as their string form; for example
    // setValue(42) stores "42".
    executeDataManipulator((transaction, cachedData) ->
    {
      return cachedData.setPropertyValue(value);
    });
  }

  @Override
  public void setValue(int value) throws PersistencyException
  {
    setValue(Integer.toString(value));
  }

  @Override
  public void setValue(long value) throws PersistencyException
  {
    setValue(Long.toString(value));
  }

  @Override
  public void setValue(boolean value) throws PersistencyException
  {
    setValue(Boolean.toString(value));
  }

  private PropertyMetaData getMetaData() throws PersistencyException
  {
    // Metadata is found by the stored property name, so a name the manager does not know gives
    // null metadata and the metadata getters fail.
    return fClusterConfigurationManager.getClusterNodePropertyMetaData(getName());
  }

}
