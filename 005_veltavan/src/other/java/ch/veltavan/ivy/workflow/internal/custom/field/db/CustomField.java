/*
 * Reads and writes one named custom field of a parent, whose value lives in a single persistent
 * child row referencing the parent id. Public methods open their own transaction and delegate to
 * variants that take one. The package-level set and create let bulk callers pass a transaction and
 * choose whether the parent's modified timestamp is touched. The row handle is found by scanning
 * the parent's rows and is cached in psHandle until a delete clears it.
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
 * A named custom field of a parent, backed by one persistent entity. The entity is created when a value is set and
 * deleted when the value is set to null.
 */
class CustomField<T, D extends IPersistentChildObject, C extends ICustomField<T>> implements ICustomField<T> {

  private final CustomFieldMetaData<T, D, C> metaData;
  private final IClassPersistencyService<D> ps;
  private final String name;
  private final ICustomFieldParent parent;
  /**
   * Cache filled by read; null means not looked up yet or no row found, so a missing field is
   * scanned again on every read.
   */
  private IPersistentObjectHandle<D> psHandle;

  CustomField(CustomFieldMetaData<T, D, C> metaData, ICustomFieldParent parent, String name) {
    API.checkParameterNotBlank(name, "name");
    this.metaData = metaData;
    // The class persistency service is resolved once here, so the parent's persistency service
    // must be available at construction.
    this.ps = parent.getPersistencyService().getClassPersistencyService(metaData.entityType());
    this.parent = parent;
    this.name = name;
  }

  @Override
  public void set(T value) {
    // Only set uses executeWithRetry; the other public methods use execute or executeAndGet.
    ps.tx().executeWithRetry(tx -> set(tx, value, CustomFieldUpdateMode.DO_UPDATE_PARENT_TIMESTAMP));
  }

  void set(IPersistentTransaction tx, T value, CustomFieldUpdateMode updateMode) {
    IPersistentObjectHandle<D> handle = read(tx);
    // A null value means delete; when no row exists nothing happens and the parent timestamp is
    // left alone.
    if (value == null) {
      if (handle != null) {
        delete(tx, handle, updateMode);
      }
      return;
    }
    // Example: with no row, set(5) creates one; a later set(5) finds the row and update skips the
    // write because the values are equal.
    if (handle == null) {
      create(tx, value, updateMode);
    } else {
      update(tx, handle, value, updateMode);
    }
  }

  @Override
  public Optional<T> get() {
    return ps.tx().executeAndGet(this::get);
  }

  private Optional<T> get(IPersistentTransaction tx) {
    IPersistentObjectHandle<D> handle = read(tx);
    if (handle == null) {
      return Optional.empty();
    }
    D data = handle.getObject(tx);
    return Optional.of(metaData.getValue(data));
  }

  @Override
  public T getOrNull() {
    return getOrDefault(null);
  }

  @Override
  public T getOrDefault(T defaultValue) {
    // Each call reads in a new transaction, so isPresent followed by getOrNull can observe
    // different values.
    return get().orElse(defaultValue);
  }

  @Override
  public boolean isPresent() {
    return get().isPresent();
  }

  @Override
  public boolean compareAndSet(T expectedValue, T newValue) {
    return ps.tx().executeAndGet(tx -> compareAndSet(tx, expectedValue, newValue));
  }

  private boolean compareAndSet(IPersistentTransaction tx, T expectedValue, T newValue) {
    // The parent is locked before the current value is read, within the same transaction as the
    // conditional write.
    parent.lock(tx);
    // A missing field compares as null.
    T currentValue = get(tx).orElse(null);
    if (metaData.notEqual(currentValue, expectedValue)) {
      return false;
    }
    set(tx, newValue, CustomFieldUpdateMode.DO_UPDATE_PARENT_TIMESTAMP);
    return true;
  }

  @Override
  public void delete() {
    ps.tx().execute(this::delete);
  }

  private void delete(IPersistentTransaction tx) {
    IPersistentObjectHandle<D> handle = read(tx);
    if (handle == null) {
      return;
    }
    delete(tx, handle, CustomFieldUpdateMode.DO_UPDATE_PARENT_TIMESTAMP);
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public CustomFieldType type() {
    return metaData.type();
  }

  @Override
  public ICustomFieldMeta meta() {
    // Meta configuration is fetched from the parent's provider on every call rather than cached.
    Optional<ICustomFieldMeta> config = parent.getMetaProvider().meta(name);
    return CustomFieldMeta.create(name, type(), config);
  }

  private IPersistentObjectHandle<D> read(IPersistentTransaction tx) {
    if (psHandle == null) {
      // Loads every row of this type for the parent and matches by name; findAny returns an
      // arbitrary match if several rows share the name.
      List<IPersistentObjectHandle<D>> allHandles = ps.readAll(tx, parent.id());
      psHandle = allHandles.stream()
      .filter(handle -> metaData.getName(handle.getObject(tx)).equals(name))
      .findAny()
      .orElse(null);
    }
    return psHandle;
  }

  void create(IPersistentTransaction tx, T value, CustomFieldUpdateMode updateMode) {
    // No lookup precedes the insert and psHandle is not filled, so the next read finds the new row
    // by scanning.
    long id = ps.getNextKey(tx);
    D data = metaData.createData(id, parent.id(), name, value);
    ps.create(tx, data);
    updateParentModifiedTimestamp(tx, updateMode);
  }

  private void update(IPersistentTransaction tx, IPersistentObjectHandle<D> handle, T value, CustomFieldUpdateMode updateMode) {
    D data = handle.getObject(tx);
    // Writes only when the value changed, so an unchanged set neither writes nor updates the
    // parent timestamp.
    if (metaData.notEqual(metaData.getValue(data), value)) {
      data = metaData.setValue(data, value);
      ps.write(tx, data);
      updateParentModifiedTimestamp(tx, updateMode);
    }
  }

  private void delete(IPersistentTransaction tx, IPersistentObjectHandle<D> handle, CustomFieldUpdateMode updateMode) {
    D data = handle.getObject(tx);
    ps.delete(tx, data);
    updateParentModifiedTimestamp(tx, updateMode);
    // Clears the cache so a later read scans again instead of returning the deleted row's handle.
    psHandle = null;
  }

  private void updateParentModifiedTimestamp(IPersistentTransaction tx, CustomFieldUpdateMode updateMode) {
    if (CustomFieldUpdateMode.DO_UPDATE_PARENT_TIMESTAMP.equals(updateMode)) {
      parent.updateModifiedTimestamp(tx);
    }
  }

  @Override
  public String toString() {
    // getOrNull opens a transaction, so toString reads from the database.
    return "CustomField [name=" + name() + ", type=" + type() + ", value=" + getOrNull() + "]";
  }
}
