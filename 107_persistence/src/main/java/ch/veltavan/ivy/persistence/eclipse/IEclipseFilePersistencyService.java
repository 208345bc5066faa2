package ch.veltavan.ivy.persistence.eclipse;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObject;

/**
 * A persistency service whose objects live in files of the projects in the Eclipse workspace
 * (the designer) instead of the system database. Callers tell it apart from the database
 * persistency service by type and register the class persistency services it serves.
 */
public interface IEclipseFilePersistencyService extends IPersistencyService
{
  /**
   * Registers the class persistency service that reads and writes the objects of the given class.
   * @param persistentObjectClass class of the persistent objects
   * @param classPersistencyService service for that class
   */
  void addClassPersistencyService(Class<? extends IPersistentObject> persistentObjectClass,
          IClassPersistencyService<? extends IPersistentObject> classPersistencyService);
}
