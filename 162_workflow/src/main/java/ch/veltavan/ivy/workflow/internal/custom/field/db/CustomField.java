/*
 * Reads and writes one named custom field of a parent as a row of the metadata's entity type,
 * found by the parent's id and the field name. Each public method runs in its own transaction,
 * while the package-level set and create take the caller's transaction for bulk use. Every change
 * also touches the parent through updateModifiedTimestamp. The located row handle is cached on the
 * instance until the row is deleted.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.db;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentChildObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.custom.field.ICustomField;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldMeta;
import ch.veltavan.ivy.workflow.internal.custom.field.CustomFieldMeta;

import java.util.List;
import java.util.Optional;

/**
 * Holds a single custom fields value
 *
 */
class CustomField<T, D extends IPersistentChildObject, C extends ICustomField<T>> implements ICustomField<T>
{
  private final CustomFieldMetaData<T, D, C> metaData;
  private final IClassPersistencyService<D> ps;
  private final String name;
  private final ICustomFieldParent parent;
  /**
   * Cached row handle. Null means not yet found or deleted, so a missing row is looked up again on
   * every read.
   */
  private IPersistentObjectHandle<D> psHandle;

  CustomField(CustomFieldMetaData<T, D, C> metaData, ICustomFieldParent parent, String name)
  {
    API.checkParameterNotBlank(name, "name");
    this.metaData = metaData;
    this.ps = parent.getPersistencyService().getClassPersistencyService(metaData.entityType());
    this.parent = parent;
    this.name = name;
  }

  @Override
  public void set(T value)
  {
    // The only public writer that runs with retry.
    ps.tx().executeWithRetry(tx -> set(tx, value));
  }

  void set(IPersistentTransaction tx, T value)
  {
    IPersistentObjectHandle<D> handle = read(tx);
    // A null value means removal: an existing row is deleted, and an absent one stays absent.
    if (value == null)
    {
      if (handle != null)
      {
        delete(tx, handle);
      }
      return;
    }

    if (handle == null)
    {
      create(tx, value);
    }
    else
    {
      update(tx, handle, value);
    }
  }

  @Override
  public Optional<T> get()
  {
    return ps.tx().executeAndGet(this::get);
  }

  private Optional<T> get(IPersistentTransaction tx)
  {
    IPersistentObjectHandle<D> handle = read(tx);
    if (handle == null)
    {
      return Optional.empty();
    }
    D data = handle.getObject(tx);
    return Optional.of(metaData.getValue(data));
  }

  @Override
  public T getOrNull()
  {
    return getOrDefault(null);
  }

  @Override
  public T getOrDefault(T defaultValue)
  {
    return get().orElse(defaultValue);
  }

  @Override
  public boolean isPresent()
  {
    return get().isPresent();
  }

  @Override
  public boolean compareAndSet(T expectedValue, T newValue)
  {
    return ps.tx().executeAndGet(tx -> compareAndSet(tx, expectedValue, newValue));
  }

  private boolean compareAndSet(IPersistentTransaction tx, T expectedValue, T newValue)
  {
    // Locking the parent first makes the read, compare and write happen under that lock within
    // this transaction.
    parent.lock(tx);

    // An absent field reads as null, so compareAndSet(null, "a") on a string field succeeds only
    // when no row exists yet. A null newValue deletes the row.
    T currentValue = get(tx).orElse(null);
    if (metaData.notEqual(currentValue, expectedValue))
    {
      return false;
    }
    set(tx, newValue);
    return true;
  }

  @Override
  public void delete()
  {
    ps.tx().execute(this::delete);
  }

  private void delete(IPersistentTransaction tx)
  {
    IPersistentObjectHandle<D> handle = read(tx);
    if (handle == null)
    {
      return;
    }
    delete(tx, handle);
  }

  @Override
  public String name()
  {
    return name;
  }

  @Override
  public CustomFieldType type()
  {
    return metaData.type();
  }

  @Override
  public ICustomFieldMeta meta()
  {
    Optional<ICustomFieldMeta> config = parent.getMetaProvider().meta(name);
    return CustomFieldMeta.create(name, type(), config);
  }

  private IPersistentObjectHandle<D> read(IPersistentTransaction tx)
  {
    if (psHandle == null)
    {
      // Loads every row of the parent and keeps the one whose stored name equals this name
      // exactly.
      List<IPersistentObjectHandle<D>> allHandles = ps.readAll(tx, parent.id());
      psHandle = allHandles.stream()
              .filter(handle -> metaData.getName(handle.getObject(tx)).equals(name))
              .findAny().orElse(null);
    }
    return psHandle;
  }

  void create(IPersistentTransaction tx, T value)
  {
    // Inserts a new row without checking for one of the same name. psHandle is left as it is, so
    // the next read looks the row up.
    long id = ps.getNextKey(tx);
    D data = metaData.createData(id, parent.id(), name, value);
    ps.create(tx, data);
    updateParentModifiedTimestamp(tx);
  }

  private void update(IPersistentTransaction tx, IPersistentObjectHandle<D> handle, T value)
  {
    D data = handle.getObject(tx);
    // The setter returns the entity to persist, and that returned object is the one written.
    data = metaData.setValue(data, value);
    ps.write(tx, data);
    updateParentModifiedTimestamp(tx);
  }

  private void delete(IPersistentTransaction tx, IPersistentObjectHandle<D> handle)
  {
    D data = handle.getObject(tx);
    ps.delete(tx, data);
    updateParentModifiedTimestamp(tx);
    // Clears the cache so a later read does not reuse the deleted row's handle.
    psHandle = null;
  }

  private void updateParentModifiedTimestamp(IPersistentTransaction tx)
  {
    parent.updateModifiedTimestamp(tx);
  }

  @Override
  public String toString()
  {
    // Getting the value here opens a transaction.
    return "CustomField [name="+ name + ", type=" + type() + ", value=" + getOrNull() + "]";
  }

}
