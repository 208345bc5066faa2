package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.persistence.IClassPersistencyService;

/**
 * Forwards all content changed notifications to the content management system.
 */
class ContentClassPersistencyServiceListener
        extends CmPersistencyServiceListener
{

  /**
   * Create a new instance of this listener.
   * @param _classPersistencyService the service to listen to.
   * @param _contentManagement forward all notifications to this object.
   */
  public ContentClassPersistencyServiceListener(IClassPersistencyService<?> _classPersistencyService,
          ContentManagement _contentManagement)
  {
    super(_classPersistencyService, IContentObjectValue.class, _contentManagement);
  }

  @Override
  public void objectCreated(Object key,
          Object parentKey,
          Object[] secondaryKeys)
  {
    // Goes through objectWritten, so an override of objectWritten also changes what creations and
    // deletions send.
    objectWritten(key, parentKey, secondaryKeys);
  }

  @Override
  public void objectDeleted(Object key,
          Object parentKey,
          Object[] secondaryKeys)
  {
    objectWritten(key, parentKey, secondaryKeys);
  }
}
