/*
 * Turns persistence callbacks for one class of persistent objects into application configuration
 * events for the manager. Each instance is tied to one class persistency service and one object
 * kind. The three callbacks differ only in the ModificationKind they pass to the shared notify
 * helper, which builds the event and hands it on. startListening adds this instance to the service
 * and stopListening removes it, so the two calls should be paired.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IClassPersistencyServiceListener;
import ch.veltavan.ivy.persistence.IPersistentObject;

import java.util.List;

/**
 * Listens to modifications of persistent objects and notifies the Application Configuration Manager of the change
 *
 */
public class ClassPersistencyServiceListener implements IClassPersistencyServiceListener
{
  private final IClassPersistencyService<? extends IPersistentObject> classPersistencyService;
  /**
   * Reported as the object kind of every event; it is supplied separately and not taken from the
   * service.
   */
  private final Class<?> objectKind;
  private final ApplicationConfigurationManager applicationConfigurationManager;

  public ClassPersistencyServiceListener(
          IClassPersistencyService<? extends IPersistentObject> classPersistencyService, Class<?> objectKind,
          ApplicationConfigurationManager applicationConfigurationManager)
  {
    this.classPersistencyService = classPersistencyService;
    this.objectKind = objectKind;
    this.applicationConfigurationManager = applicationConfigurationManager;
  }

  @Override
  public void objectCreated(Object key, Object parentKey, List<Object> secondaryKeys)
  {
    notify(key, parentKey, secondaryKeys, ModificationKind.CREATED);
  }

  @Override
  public void objectDeleted(Object key, Object parentKey, List<Object> secondaryKeys)
  {
    notify(key, parentKey, secondaryKeys, ModificationKind.DELETED);
  }

  @Override
  public void objectWritten(Object key, Object parentKey, List<Object> secondaryKeys)
  {
    notify(key, parentKey, secondaryKeys, ModificationKind.CHANGED);
  }

  /**
   * Copies the key, parent key and secondary keys into the event as received, with no filtering,
   * and delivers it to the manager.
   */
  private void notify(Object key, Object parentKey, List<Object> secondaryKeys, ModificationKind kind)
  {
    var event = ApplicationConfigurationEvent.create(kind)
        .objectKind(objectKind).objectKey(key).objectParentKey(parentKey)
        .objectSecondaryKeys(secondaryKeys).toEvent();
    applicationConfigurationManager.notifyApplicationConfigurationEvent(event);
  }

  public void stopListening()
  {
    // Removes this exact instance, so the same object that was registered must be used to stop.
    classPersistencyService.removeClassPeristencyServiceListener(this);
  }

  public void startListening()
  {
    classPersistencyService.addClassPeristencyServiceListener(this);
  }

}
