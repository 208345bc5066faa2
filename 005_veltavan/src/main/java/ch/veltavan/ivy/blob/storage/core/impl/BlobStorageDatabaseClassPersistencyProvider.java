/*
 * Registers the blob table with the system database persistency layer. services() names the
 * DbBlobData table service. init maps the BlobData class to the IWA_Blob identifier, keyed by the
 * blob id column's name.
 */
package ch.veltavan.ivy.blob.storage.core.impl;

import ch.veltavan.ivy.blob.storage.core.data.BlobData;
import ch.veltavan.ivy.blob.storage.core.db.DbBlobData;
import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.cps.DatabaseClassPersistencyProvider;

import java.util.List;

public class BlobStorageDatabaseClassPersistencyProvider implements DatabaseClassPersistencyProvider{

  @Override
  public List<Class<? extends DatabaseTableClassPersistencyService<? extends PersistentObject>>> services() {
    return List.of(DbBlobData.class);
  }

  @Override
  public void init(ISystemDatabasePersistencyService ps) {
    ps.addIdentifier(BlobData.class, "IWA_Blob", DbBlobData.COLUMN_BLOB_ID.getName());
  }

}
