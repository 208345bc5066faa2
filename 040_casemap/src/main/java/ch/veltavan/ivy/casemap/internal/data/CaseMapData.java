/*
 * Persistent record of one case map stored under a process model version, holding its application
 * id, UUID, name and model text. Cache annotations invalidate it when the parent
 * ProcessModelVersionData is deleted, and when an ApplicationData record is deleted whose key the
 * nested checker matches against applicationId. Setters never change the instance: each clones it
 * and returns the modified copy, so callers must keep the return value. Equality and hashing
 * combine the base object's state with all four fields.
 */
package ch.veltavan.ivy.casemap.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Objects;

import lombok.SneakyThrows;

@Cache(CacheAllAdvisor.class)
@OnDeleteParentInvalidateThisCache("ProcessModelVersionData")
public final class CaseMapData extends PersistentChildObject
{
  @OnDeleteForeignInvalidateThisCache(value = "ApplicationData", referenceChecker = ApplicationIdReferenceChecker.class)
  private long applicationId;
  private String uUID;
  private String name;
  private String model;

  private static class ApplicationIdReferenceChecker implements IReferenceChecker<CaseMapData>
  {
    @Override
    public boolean isReferencedObject(CaseMapData referencingObject, Object foreignKey)
    {
      // applicationId is autoboxed to Long, so only a Long foreign key with the same value
      // matches; an Integer key of equal value does not.
      return foreignKey.equals(referencingObject.applicationId);
    }
  }

  public CaseMapData(Long caseMapId, long processModelVersionId, long applicationId, String uUID, String name, String model)
  {
    // caseMapId becomes the key and processModelVersionId the parent key; getCaseMapId and
    // getProcessModelVersionId read them back.
    super(caseMapId, processModelVersionId);
    this.applicationId = applicationId;
    this.uUID = uUID;
    this.name = name;
    this.model = model;
  }

  public long getApplicationId()
  {
    return applicationId;
  }

  @SneakyThrows
  public CaseMapData setApplicationId(long applicationId)
  {
    // @SneakyThrows lets the checked exception declared by clone propagate without a throws
    // clause.
    CaseMapData data = (CaseMapData) clone();
    data.applicationId = applicationId;
    return data;
  }

  public String getUUID()
  {
    return uUID;
  }

  @SneakyThrows
  public CaseMapData setUUID(String uUID)
  {
    CaseMapData data = (CaseMapData) clone();
    data.uUID = uUID;
    return data;
  }

  public String getName()
  {
    return name;
  }

  @SneakyThrows
  public CaseMapData setName(String name)
  {
    CaseMapData data = (CaseMapData) clone();
    data.name = name;
    return data;
  }

  public String getModel()
  {
    return model;
  }

  @SneakyThrows
  public CaseMapData setModel(String model)
  {
    CaseMapData data = (CaseMapData) clone();
    data.model = model;
    return data;
  }

  public long getCaseMapId()
  {
    // The key is unboxed to long, so a null key throws a NullPointerException here.
    return (Long) getKey();
  }

  public long getProcessModelVersionId()
  {
    return (Long) getParentKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof CaseMapData)
    {
      var other = (CaseMapData) obj;
      // The base comparison plus the four fields; hashCode below uses the same values, so equal
      // objects hash equally.
      return super.equals(other)
              && Objects.equals(applicationId, other.applicationId)
              && Objects.equals(uUID, other.uUID)
              && Objects.equals(name, other.name)
              && Objects.equals(model, other.model);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), applicationId, uUID, name, model);
  }
}
