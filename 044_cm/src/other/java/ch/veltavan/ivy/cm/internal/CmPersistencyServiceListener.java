/*
 * Turns create, delete and write callbacks from one class persistency service into
 * ContentManagementEvents on a ContentManagement. Each event carries a ModifiedObject tagged with
 * the configured object kind, with the key, parent key and secondary keys passed through
 * unchanged. Callbacks arrive only after startListening has registered this instance with the
 * service and until stopListening removes it.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.io.ModificationKind;
import ch.veltavan.io.ModifiedObject;
import ch.veltavan.ivy.cm.impl.ContentManagementEvent;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IClassPersistencyServiceListener;

/**
 * Superclass for all persistency service listener that forward notifications 
 * to the content management system.
 */
class CmPersistencyServiceListener implements IClassPersistencyServiceListener
{

  /**
   * The service this instance registers with and unregisters from; getPersistencyService returns
   * it.
   */
  private IClassPersistencyService<?> classPersistencyService;
  /**
   * Reported as the class of the changed object in every event; the raw (Class) casts below pass
   * it to ModifiedObject.
   */
  private Class<?> objectKind;
  private ContentManagement contentManagement;

  public CmPersistencyServiceListener(IClassPersistencyService<?> _classPersistencyService, 
          Class<?> _objectKind, 
          ContentManagement _contentManagement)
  {
    this.classPersistencyService = _classPersistencyService;
    this.objectKind = _objectKind;
    this.contentManagement = _contentManagement;
  }

  @Override
  public void objectCreated(Object key,
          Object parentKey,
          Object[] secondaryKeys)
  {
    // The three callbacks map one to one onto CREATED, DELETED and CHANGED.
    ModifiedObject object = new ModifiedObject(ModificationKind.CREATED, (Class) objectKind, key, parentKey, secondaryKeys);
    contentManagement.notifyListeners(new ContentManagementEvent(object));
  }

  @Override
  public void objectDeleted(Object key,
          Object parentKey,
          Object[] secondaryKeys)
  {
    ModifiedObject object = new ModifiedObject(ModificationKind.DELETED, (Class) objectKind, key, parentKey, secondaryKeys);
    contentManagement.notifyListeners(new ContentManagementEvent(object));
  }

  @Override
  public void objectWritten(Object key,
          Object parentKey,
          Object[] secondaryKeys)
  {
    ModifiedObject object = new ModifiedObject(ModificationKind.CHANGED, (Class) objectKind, key, parentKey, secondaryKeys);
    contentManagement.notifyListeners(new ContentManagementEvent(object));
  }

  public void stopListening()
  {
    // Detaches from the service; after this no further events are forwarded.
    classPersistencyService.removeClassPeristencyServiceListener(this);
  }

  public void startListening()
  {
    // Must be called before this listener forwards any changes.
    classPersistencyService.addClassPeristencyServiceListener(this);
  }

  public IClassPersistencyService<?> getPersistencyService()
  {
    return this.classPersistencyService;
  }
}
