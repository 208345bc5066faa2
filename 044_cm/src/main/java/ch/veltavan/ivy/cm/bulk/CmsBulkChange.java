package ch.veltavan.ivy.cm.bulk;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.internal.ContentManagementSystemImpl;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Groups many changes of content objects: while it is open, the content management systems of
 * the given objects collect their string changes and write them once, when it is closed.
 */
public class CmsBulkChange implements AutoCloseable
{
  private final Set<ContentManagementSystemImpl> cmss = new LinkedHashSet<>();

  public CmsBulkChange(Collection<? extends ContentObject> contentObjects)
  {
    for (var co : contentObjects)
    {
      if (co.cms() instanceof ContentManagementSystemImpl cms)
      {
        cmss.add(cms);
      }
    }
    cmss.forEach(ContentManagementSystemImpl::startBulkMode);
  }

  @Override
  public void close()
  {
    cmss.forEach(ContentManagementSystemImpl::endBulkMode);
  }
}
