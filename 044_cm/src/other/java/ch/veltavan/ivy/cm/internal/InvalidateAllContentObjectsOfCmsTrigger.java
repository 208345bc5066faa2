/*
 * When a CMS is deleted, returns every cached content object whose CMS id equals the deleted key.
 * Empty cache slots are skipped. cascadeDelete returns true.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cm.internal.data.ContentObjectData;
import ch.veltavan.ivy.persistence.cache.ICacheOnDeleteTrigger;
import ch.veltavan.ivy.persistence.cache.ObjectCache;

import java.util.ArrayList;
import java.util.Collection;

public class InvalidateAllContentObjectsOfCmsTrigger implements ICacheOnDeleteTrigger<ContentObjectData>
{
  @Override
  public Collection<ObjectCache<ContentObjectData>> invalidateCache(Collection<ObjectCache<ContentObjectData>> objectCaches, Object deletedObjKey, Object deletedObjParentKey, Object[] deletedObjSecondaryKeys)
  {
    ArrayList<ObjectCache<ContentObjectData>> toInvalidate = new ArrayList<ObjectCache<ContentObjectData>>();
    for (ObjectCache<ContentObjectData> cache : objectCaches)
    {
      ContentObjectData data = cache.getObject();
      // The deleted object's own key is compared with each cached object's CMS id, so the deleted
      // object here is the CMS itself.
      if (data != null && data.getContentManagementSystemId().equals(deletedObjKey))
      {
        toInvalidate.add(cache);
      }
    }
    return toInvalidate;
  }

  @Override
  public boolean cascadeDelete()
  {
    return true;
  }
}
