/*
 * Creates custom field objects of one kind for a parent, either one field by name or every field
 * stored for that parent. Both paths build fields through the shared metadata's createCustomField,
 * and no field value is read here.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.db;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentChildObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.custom.field.ICustomField;

import java.util.List;
import java.util.stream.Collectors;

class CustomFieldRepository<T, D extends IPersistentChildObject, C extends ICustomField<T>>
{
  private final CustomFieldMetaData<T, D, C> metaData;

  CustomFieldRepository(CustomFieldMetaData<T, D, C> metaData)
  {
    this.metaData = metaData;
  }

  C get(ICustomFieldParent parent, String name)
  {
    // Builds the field without touching the database, so a name with no stored row still gets a
    // field object.
    return metaData.createCustomField(metaData, parent, name);
  }

  List<ICustomField<T>> all(IPersistentTransaction tx, ICustomFieldParent parent)
  {
    IClassPersistencyService<D> ps = parent.getPersistencyService().getClassPersistencyService(metaData.entityType());
    // Reads the child rows keyed by the parent id and keeps readAll's order; an empty read gives
    // an empty list.
    return ps.readAll(tx, parent.id()).stream().
            map(handle -> toCustomField(tx, parent, handle)).
            collect(Collectors.toList());
  }

  private ICustomField<T> toCustomField(IPersistentTransaction tx, ICustomFieldParent parent, IPersistentObjectHandle<D> handle)
  {
    D data = handle.getObject(tx);
    return metaData.createCustomField(metaData, parent, metaData.getName(data));
  }

}
