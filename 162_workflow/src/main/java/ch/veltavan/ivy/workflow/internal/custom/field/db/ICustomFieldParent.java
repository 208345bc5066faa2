/*
 * Lists what custom field code needs from its owner, such as a task: the id that keys child rows,
 * locking and modification hooks within a transaction, and access to persistency and meta data.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.db;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.workflow.internal.custom.field.IMetaProvider;

interface ICustomFieldParent
{
  /**
   * @return primary key of the parent
   */
  long id();

  void lock(IPersistentTransaction tx);

  void updateModifiedTimestamp(IPersistentTransaction tx);

  ISystemDatabasePersistencyService getPersistencyService();

  IMetaProvider getMetaProvider();
}
