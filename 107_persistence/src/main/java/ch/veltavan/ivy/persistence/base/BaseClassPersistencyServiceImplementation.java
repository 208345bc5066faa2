/*
 * Gives a storage implementation for one persistent class a default for each operation. The
 * lifecycle hooks start and stop do nothing, and each data operation builds a PersistencyException
 * naming the operation and the class, then throws it. A subclass overrides only the operations its
 * storage supports, so a call to any other one fails at once with a message instead of quietly
 * returning nothing. The persistent class given to the constructor is kept for the life of the
 * object and feeds getPersistentClass, the error messages and toString.
 */
package ch.veltavan.ivy.persistence.base;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.FieldValuePair;
import ch.veltavan.ivy.persistence.IGroup;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.scripting.objects.Recordset;

import java.io.InputStream;
import java.io.Reader;
import java.util.List;

/**
 * Base of the class persistency service implementations. Every operation that a subclass does not
 * implement throws a {@link PersistencyException}.
 * @param <T> type of the persistent objects
 */
public abstract class BaseClassPersistencyServiceImplementation<T extends IPersistentObject>
        implements IClassPersistencyServiceImplementation<T>
{
  /**
   * Set once in the constructor; getPersistentClass, notImplemented and toString all read it.
   */
  private final Class<T> persistentClass;

  protected BaseClassPersistencyServiceImplementation(Class<T> persistentClass)
  {
    // The class is checked before it is stored, because notImplemented and toString call methods
    // on it without testing for null.
    API.checkParameterNotNull(persistentClass, "persistentClass");
    this.persistentClass = persistentClass;
  }

  @Override
  public Class<T> getPersistentClass()
  {
    return persistentClass;
  }

  /**
   * Left empty so a subclass with nothing to open or close need not override start or stop;
   * ClassPersistencyService forwards its own start and stop to these.
   */
  @Override
  public void start()
  {
  }

  @Override
  public void stop()
  {
  }

  @Override
  public Long getNextKey(IPersistentTransaction tx)
  {
    throw notImplemented("getNextKey");
  }

  @Override
  public void create(IPersistentTransaction tx, T data)
  {
    throw notImplemented("create");
  }

  @Override
  public T write(IPersistentTransaction tx, T data)
  {
    throw notImplemented("write");
  }

  @Override
  public T writeIfUpToDate(IPersistentTransaction tx, T data)
  {
    throw notImplemented("writeIfUpToDate");
  }

  @Override
  public void delete(IPersistentTransaction tx, Object key)
  {
    throw notImplemented("delete");
  }

  /**
   * Both read overloads report the same operation name, so the message alone does not tell the key
   * lookup from the unique-filter lookup.
   */
  @Override
  public T read(IPersistentTransaction tx, Object key, boolean lockForUpdate)
  {
    throw notImplemented("read");
  }

  @Override
  public T read(IPersistentTransaction tx, Object parentKey, FieldValuePair[] uniqueFilter)
  {
    throw notImplemented("read");
  }

  @Override
  public List<T> readAll(IPersistentTransaction tx, Object parentKey)
  {
    throw notImplemented("readAll");
  }

  @Override
  public List<T> readAll(IPersistentTransaction tx, Object parentKey, FieldValuePair[] filter)
  {
    throw notImplemented("readAll");
  }

  @Override
  public List<T> readRelated(IPersistentTransaction tx, Association association, Object foreignKey)
  {
    throw notImplemented("readRelated");
  }

  @Override
  public List<Object> readRelatedKeys(IPersistentTransaction tx, Association association, Object foreignKey)
  {
    throw notImplemented("readRelatedKeys");
  }

  @Override
  public void addRelated(IPersistentTransaction tx, Association association, Object key, Object foreignKey)
  {
    throw notImplemented("addRelated");
  }

  @Override
  public void removeRelated(IPersistentTransaction tx, Association association, Object key, Object foreignKey)
  {
    throw notImplemented("removeRelated");
  }

  /**
   * For example, a subclass that overrides only read and readAll still answers readLongBinaryField
   * with "Operation readLongBinaryField is not supported for persistent class " followed by the
   * class's full name.
   */
  @Override
  public InputStream readLongBinaryField(IPersistentTransaction tx, Object key, String fieldName)
  {
    throw notImplemented("readLongBinaryField");
  }

  @Override
  public Reader readLongCharacterField(IPersistentTransaction tx, Object key, String fieldName)
  {
    throw notImplemented("readLongCharacterField");
  }

  @Override
  public void writeLongBinaryField(IPersistentTransaction tx, Object key, String fieldName,
          InputStream binaryStream, int maxBytesToWrite)
  {
    throw notImplemented("writeLongBinaryField");
  }

  @Override
  public void writeLongCharacterField(IPersistentTransaction tx, Object key, String fieldName,
          Reader characterStream, int maxCharactersToWrite)
  {
    throw notImplemented("writeLongCharacterField");
  }

  @Override
  public IQueryResult<T> query(IPersistentTransaction tx, PersistentQuery query, QueryOptions options)
  {
    throw notImplemented("query");
  }

  @Override
  public List<T> queryEntities(IPersistentTransaction tx, PersistentQuery query, int startIndex, int limit)
  {
    throw notImplemented("queryEntities");
  }

  @Override
  public Recordset queryRecords(IPersistentTransaction tx, PersistentQuery query, int startIndex, int count)
  {
    throw notImplemented("queryRecords");
  }

  @Override
  public IQueryResult<IGroup<T>> group(IPersistentTransaction tx, PersistentQuery query, int startIndex,
          int count, boolean returnAllCount)
  {
    throw notImplemented("group");
  }

  @Override
  public long count(IPersistentTransaction tx, PersistentQuery query)
  {
    throw notImplemented("count");
  }

  /**
   * The exception is returned, not thrown, so each caller writes throw notImplemented(...) and the
   * compiler accepts the non-void methods without a return statement.
   */
  private PersistencyException notImplemented(String operation)
  {
    // getName gives the fully qualified name, so for a class a.b.Case the message ends in
    // "persistent class a.b.Case".
    return new PersistencyException("Operation " + operation + " is not supported for persistent class "
            + persistentClass.getName());
  }

  @Override
  public String toString()
  {
    // Uses the simple name instead, giving for example the subclass name followed by "[Case]".
    return getClass().getSimpleName() + "[" + persistentClass.getSimpleName() + "]";
  }
}
