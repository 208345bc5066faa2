/*
 * When a content object is deleted, picks which cached content objects to invalidate. These are
 * its direct children, matched by parent key, and every cached object in the same CMS whose URI
 * starts with the deleted URI, so "/a/b" also covers "/a/b/c/d". Empty cache slots are skipped.
 * cascadeDelete returns false.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cm.internal.data.ContentObjectData;
import ch.veltavan.ivy.persistence.cache.ICacheOnDeleteTrigger;
import ch.veltavan.ivy.persistence.cache.ObjectCache;

import java.util.ArrayList;
import java.util.Collection;

public class InvalidateAllContentObjectDescendantsTrigger implements ICacheOnDeleteTrigger<ContentObjectData>
{
  @Override
  public Collection<ObjectCache<ContentObjectData>> invalidateCache(Collection<ObjectCache<ContentObjectData>> objectCaches, Object deletedObjKey, Object deletedObjParentKey, Object[] deletedObjSecondaryKeys)
  {
    // Secondary keys are read in a fixed order, the CMS key first and the URI second. The check
    // only runs with assertions enabled.
    assert (deletedObjSecondaryKeys.length == 2) : "SecondaryKeys (CmsKey and Uri) of ContentObjectData must be present";
    Object deletedObjCmsKey = deletedObjSecondaryKeys[0];
    String deletedObjUri = (String)deletedObjSecondaryKeys[1];
    ArrayList<ObjectCache<ContentObjectData>> toInvalidate = new ArrayList<ObjectCache<ContentObjectData>>();
    for (ObjectCache<ContentObjectData> cache : objectCaches)
    {
      ContentObjectData data = cache.getObject();
      if (data != null &&
              (deletedObjKey.equals(data.getParentKey()) || //direct children of the deleted content object
                (deletedObjCmsKey.equals(data.getContentManagementSystemId()) &&
                data.getUri().startsWith(deletedObjUri))))
      {
        toInvalidate.add(cache);
      }
    }
    return toInvalidate;
  }

  @Override
  public boolean cascadeDelete()
  {
    return false;
  }
}
