/*
 * Creates, deletes and looks up blob metadata records in the system database. Creation stamps each
 * record with the security context's id, and lookups are scoped by application id. Creation and
 * deletion go through a PersistentClientObjectChildren collection over the BlobData persistency
 * service. The finders build column filters or PersistentQuery objects on the DbBlobData columns.
 * queryExecutor and query return fluent queries limited to this repository's security context.
 */
package ch.veltavan.ivy.blob.storage.core.impl;

import ch.veltavan.ivy.blob.storage.core.Blob;
import ch.veltavan.ivy.blob.storage.core.CreateBlob;
import ch.veltavan.ivy.blob.storage.core.data.BlobData;
import ch.veltavan.ivy.blob.storage.core.db.DbBlobData;
import ch.veltavan.ivy.blob.storage.core.query.BlobQuery;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.ISecurityContext;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BlobRepository implements IPersistentClientObjectProvider<BlobData, Blob> {

  private final ISecurityContext securityContext;
  private final IPersistentClientObjectProvider<BlobData, Blob> blobFactory;
  private final PersistentClientObjectChildren<BlobData, Blob, Blob> blobs;

  /**
   * The children collection is built over the same factory that getClientObject delegates to, so
   * records map to Blob objects the same way on both paths.
   */
  private BlobRepository(ISystemDatabasePersistencyService ps, ISecurityContext securityContext) {
    this.securityContext = securityContext;
    blobFactory = Blob.factory(ps);
    blobs = new PersistentClientObjectChildren<>(blobFactory, ps.getClassPersistencyService(BlobData.class), null);
  }

  /**
   * Always uses the shared system database persistency service; only the security context varies
   * between repositories.
   */
  public static BlobRepository of(ISecurityContext securityContext) {
    return new BlobRepository(ISystemDatabasePersistencyService.instance(), securityContext);
  }

  public Blob create(CreateBlob create, long size) {
    // Key allocation and child creation run in one transaction, whose result is the created Blob.
    return blobs.cps().tx().executeAndGet(tx -> {
      var now = new Date();
      // Without a creator, both the creator and the modifier ids stay null.
      var creatorId = create.creator() == null ? null : create.creator().getSecurityMemberId();
      // Only the last path segment becomes the file name, e.g. docs/a/report.pdf yields
      // report.pdf.
      var filename = Path.of(create.path()).getFileName().toString();
      // The creator id and the same timestamp fill both the created and the modified fields, so a
      // new record starts out unmodified.
      var data = new BlobData(
          UUID.randomUUID().toString(),
          blobs.cps().getNextKey(tx),
          create.app().getId(),
          securityContext.getId(),
          filename,
          create.legacyFilePath(),
          create.path(),
          creatorId,
          now,
          size,
          creatorId,
          now,
          create.description());
      return blobs.createChild(data);
    });
  }

  public void delete(String uuid) {
    blobs.deleteChild(uuid);
  }

  @Override
  public Blob getClientObject(IPersistentObjectHandle<BlobData> handle) {
    return blobFactory.getClientObject(handle);
  }

  @Deprecated(since="11.2", forRemoval = true)
  public Blob findById(long appId, long id) {
    return blobs.find()
      .withFilter(DbBlobData.COLUMN_APPLICATION_ID, appId)
      .withFilter(DbBlobData.COLUMN_BLOB_ID, id)
      .any();
  }

  public Blob findByUUID(long appId, String uuid) {
    return blobs.find()
    .withFilter(DbBlobData.COLUMN_APPLICATION_ID, appId)
    .withFilter(DbBlobData.COLUMN_UUID, uuid)
    .any();
  }

  public Blob findByPath(long appId, String path) {
    return blobs.find()
      .withFilter(DbBlobData.COLUMN_APPLICATION_ID, appId)
      .withFilter(DbBlobData.COLUMN_PATH, path)
      .any();
  }

  /**
   * Matches every path under the normalized prefix at any depth, oldest first; e.g. docs becomes
   * docs/, which matches docs/a.txt and docs/x/b.txt but not docs itself.
   */
  public List<Blob> findChilds(long appId, String path) {
    var pathWithTrail = normalizePath(path);
    var query = PersistentQuery.newBuilder()
        .equal(DbBlobData.COLUMN_APPLICATION_ID, appId)
        .like(DbBlobData.COLUMN_PATH, pathWithTrail + "%")
        .orderByAsc(DbBlobData.COLUMN_CREATED_AT)
        .toQuery();
    return blobs.find().withQuery(query).execute().getResultList();
  }

  public List<Blob> findDirectChilds(long appId, String path) {
    var pathWithTrail = normalizePath(path);
    // The notLike drops paths with a further slash after the prefix, so only one level is kept.
    // With docs/, the path docs/a.txt stays and docs/x/b.txt is dropped. For the root prefix, only
    // paths with no slash remain.
    var query = PersistentQuery.newBuilder()
        .equal(DbBlobData.COLUMN_APPLICATION_ID, appId)
        .like(DbBlobData.COLUMN_PATH, pathWithTrail + "%")
        .notLike(DbBlobData.COLUMN_PATH, pathWithTrail + "%" + "/" + "%")
        .orderByAsc(DbBlobData.COLUMN_CREATED_AT)
        .toQuery();
    return blobs.find().withQuery(query).execute().getResultList();
  }

  /**
   * An empty path or / becomes the empty prefix, which matches all paths of the application. Other
   * paths get a trailing slash if they lack one, so docs and docs/ both give docs/.
   */
  private String normalizePath(String path) {
    if (path.isEmpty() || "/".equals(path)) {
      // Working on root path, do not normalize
      path = "";
    } else if (!path.endsWith("/")) {
      // all subpaths of the directory, but should NOT return the path of the directory itself
      path = path + "/";
    }
    return path;
  }

  /**
   * Uses the same ordering by creation time as the path finders, but with no path filter.
   */
  public List<Blob> findAll(long appId) {
    var query = PersistentQuery.newBuilder()
        .equal(DbBlobData.COLUMN_APPLICATION_ID, appId)
        .orderByAsc(DbBlobData.COLUMN_CREATED_AT)
        .toQuery();
    return blobs.find().withQuery(query).execute().getResultList();
  }

  /**
   * @return a new query executor that does only return records that are secured by the security context
   */
  public BlobQueryExecutor queryExecutor() {
    // Passes this repository as the object provider, so results map through the same factory, and
    // uses the security context id as the filter value.
    return new BlobQueryExecutor(this.blobs.cps(), this, securityContext.getId());
  }

  /**
   * returns a new Query without return type definition for
   * all against this type of persistent objects associated fields.
   *
   * @return a fluent query to fetch data
   */
  public BlobQuery query() {
    // Each call builds a fresh executor, so separate queries share no filter state.
    return BlobQuery.create(queryExecutor());
  }
}
