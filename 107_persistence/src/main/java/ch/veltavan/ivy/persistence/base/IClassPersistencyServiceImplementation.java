package ch.veltavan.ivy.persistence.base;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IClassPersistencyQuery;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;

import java.io.InputStream;
import java.io.Reader;
import java.util.List;

/**
 * Stores the objects of one persistent class, for example in a table. A
 * {@link ClassPersistencyService} wraps it and adds handles, events and listeners.
 * @param <T> type of the persistent objects
 */
public interface IClassPersistencyServiceImplementation<T extends IPersistentObject> extends IClassPersistencyQuery<T>
{
  Class<T> getPersistentClass();

  void start();

  void stop();

  Long getNextKey(IPersistentTransaction tx);

  void create(IPersistentTransaction tx, T data);

  /**
   * @return the object as it is stored now
   */
  T write(IPersistentTransaction tx, T data);

  /**
   * Writes the object only if it has not been changed since it was read.
   * @return the object as it is stored now, or null if it was not up to date
   */
  T writeIfUpToDate(IPersistentTransaction tx, T data);

  void delete(IPersistentTransaction tx, Object key);

  /**
   * @return the object or null if there is none with the given key
   */
  T read(IPersistentTransaction tx, Object key, boolean lockForUpdate);

  T read(IPersistentTransaction tx, Object parentKey, FieldValuePair[] uniqueFilter);

  List<T> readAll(IPersistentTransaction tx, Object parentKey);

  List<T> readAll(IPersistentTransaction tx, Object parentKey, FieldValuePair[] filter);

  List<T> readRelated(IPersistentTransaction tx, Association association, Object foreignKey);

  List<Object> readRelatedKeys(IPersistentTransaction tx, Association association, Object foreignKey);

  void addRelated(IPersistentTransaction tx, Association association, Object key, Object foreignKey);

  void removeRelated(IPersistentTransaction tx, Association association, Object key, Object foreignKey);

  InputStream readLongBinaryField(IPersistentTransaction tx, Object key, String fieldName);

  Reader readLongCharacterField(IPersistentTransaction tx, Object key, String fieldName);

  void writeLongBinaryField(IPersistentTransaction tx, Object key, String fieldName, InputStream binaryStream,
          int maxBytesToWrite);

  void writeLongCharacterField(IPersistentTransaction tx, Object key, String fieldName, Reader characterStream,
          int maxCharactersToWrite);
}
