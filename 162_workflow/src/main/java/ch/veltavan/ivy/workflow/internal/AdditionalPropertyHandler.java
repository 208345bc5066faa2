/*
 * Stores named string properties as persistent records linked to one owner through an association
 * and foreign key, and reads, creates, updates or deletes them inside the caller's transaction.
 * Every lookup re-reads all records related to that owner and compares names ignoring case, so
 * nothing is cached between calls. setProperty is the single write entry point: a non-null value
 * creates or updates, and a null value deletes.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.internal.data.AdditionalPropertyData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AdditionalPropertyHandler
{
  /**
   * Together with the association and foreign key, this selects the property records of a single
   * owner; all three are fixed at construction.
   */
  private final IClassPersistencyService<AdditionalPropertyData> persistencyService;
  private final Association association;
  private final Object foreignKey;

  public AdditionalPropertyHandler(IClassPersistencyService<AdditionalPropertyData> persistencyService, Association association, Object
          foreignKey)
  {
    this.persistencyService = persistencyService;
    this.association = association;
    this.foreignKey = foreignKey;
  }

  /**
   * Returns null when no related record's name matches, ignoring case.
   */
  public String getPropertyValue(String name, IPersistentTransaction transaction)
  {
    AdditionalPropertyData additionalProperty = getPropertyData(name, transaction);
    if (additionalProperty != null)
    {
      return additionalProperty.getValue();
    }
    return null;
  }

  /**
   * Names come in the order readRelated returns the handles; each handle is resolved to its record
   * in the same transaction.
   */
  public List<String> getPropertyNames(IPersistentTransaction transaction)
  {
    List<IPersistentObjectHandle<AdditionalPropertyData>> handles = getPropertyHandles(transaction);
    List<String> names = new ArrayList<String>(handles.size());
    for (IPersistentObjectHandle<AdditionalPropertyData> handle : handles)
    {
      names.add(handle.getObject(transaction).getName());
    }
    return names;
  }

  /**
   * Example: setProperty("Color", "red") creates a record, then setProperty("color", null) deletes
   * that same record because the lookup ignores case; a null value with no matching record does
   * nothing.
   */
  public void setProperty(String name, String value, IPersistentTransaction transaction)
  {
    AdditionalPropertyData propertyData = getPropertyData(name, transaction);
    if (value != null)
    {
      if (propertyData == null)
      {
        createProperty(name, value, transaction);
      }
      else
      {
        updatePropertyValue(propertyData, value, transaction);
      }
    }
    else if (propertyData != null)
    {
      deleteProperty(propertyData, transaction);
    }
  }

  private void createProperty(String name, String value, IPersistentTransaction transaction)
  {
    // The key is drawn from the service before the record is built, and addRelated afterwards
    // links it to the owner; without that link getPropertyHandles would never return it.
    Long nextKey = persistencyService.getNextKey(transaction);
    AdditionalPropertyData data = new AdditionalPropertyData(nextKey, name, value);
    IPersistentObjectHandle<AdditionalPropertyData> newHandle = persistencyService.create(transaction, data);
    persistencyService.addRelated(transaction, association, newHandle.getKey(), foreignKey);
  }

  private void updatePropertyValue(AdditionalPropertyData propertyData, String value, IPersistentTransaction transaction)
  {
    // Skips the write when the value is unchanged; value is non-null here because setProperty only
    // updates for non-null values. The stored name keeps its original case.
    if (!value.equals(propertyData.getValue()))
    {
      persistencyService.write(transaction, propertyData.setValue(value));
    }
  }

  private void deleteProperty(AdditionalPropertyData propertyData, IPersistentTransaction transaction)
  {
    // The link to the owner is removed before the record itself is deleted.
    persistencyService.removeRelated(transaction, association, propertyData.getKey(), foreignKey);
    persistencyService.delete(transaction, propertyData);
  }

  private AdditionalPropertyData getPropertyData(String name, IPersistentTransaction transaction)
  {
    List<IPersistentObjectHandle<AdditionalPropertyData>> handles = getPropertyHandles(transaction);
    for (IPersistentObjectHandle<AdditionalPropertyData> handle : handles)
    {
      AdditionalPropertyData data = handle.getObject(transaction);
      String handleName = data.getName();
      // The first case-insensitive match wins, so records whose names differ only in case hide all
      // but the first one read.
      if (StringUtils.equalsIgnoreCase(handleName, name))
      {
        return data;
      }
    }
    return null;
  }

  private List<IPersistentObjectHandle<AdditionalPropertyData>> getPropertyHandles(IPersistentTransaction transaction)
  {
    // A linear scan over all of the owner's records backs every name lookup.
    return persistencyService.readRelated(transaction, association, this.foreignKey);
  }
}
