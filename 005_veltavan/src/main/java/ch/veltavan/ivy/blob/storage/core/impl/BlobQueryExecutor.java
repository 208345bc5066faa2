/*
 * Runs blob queries limited to one security system. The constructor builds an equality filter on
 * the security system id once, and the base executor obtains that filter through getSecureFilter.
 */
package ch.veltavan.ivy.blob.storage.core.impl;

import ch.veltavan.ivy.blob.storage.core.Blob;
import ch.veltavan.ivy.blob.storage.core.data.BlobData;
import ch.veltavan.ivy.blob.storage.core.query.BlobQuery;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.restricted.client.query.QueryExecutor;

public class BlobQueryExecutor extends QueryExecutor<BlobData, Blob> {

  private final BlobQuery filter;

  public BlobQueryExecutor(IClassPersistencyService<BlobData> classPersistencyService,
      IPersistentClientObjectProvider<BlobData, ? extends Blob> businessObjectProvider,
      Long securitySystemId) {
    super(classPersistencyService, businessObjectProvider);
    // The filter is built once and kept for this executor's whole life, so every query it runs
    // uses the same security system id.
    this.filter = BlobQuery.create().where().securitySystemId().isEqual(securitySystemId);
  }

  @Override
  protected Query<Blob> getSecureFilter() {
    // Returns the BlobQuery built in the constructor through a cast, and the same instance serves
    // every call.
    return (Query<Blob>) this.filter;
  }

}
