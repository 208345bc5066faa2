/*
 * Represents one stored document in memory. Its metadata arrives through the constructor, and its
 * content is read and written through the reader and writer objects it hands out; both use the
 * same BlobService and key the content by this document's uuid. After a store, the writer updates
 * this object's id, uuid, size and modification fields, so callers see current values without
 * reloading. Write access is guarded by a permission check that can depend on whether the document
 * lies under a case path whose case the session is involved in.
 */
package ch.veltavan.ivy.workflow.document.impl;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.blob.storage.core.BlobService;
import ch.veltavan.ivy.io.DataStream;
import ch.veltavan.ivy.io.impl.DataStreamImpl;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.document.IDocument;
import ch.veltavan.ivy.workflow.document.ModificationInfo;
import ch.veltavan.ivy.workflow.document.Path;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.util.mime.MimeTypeEvaluator;

import java.time.Instant;
import java.util.Date;
import java.util.Objects;

public class Document implements IDocument, IAuthorisableWithAttribute {

  /**
   * Shared with each reader and writer this document creates; all content access goes through it,
   * keyed by uuid.
   */
  private final BlobService blobService;
  private final IApplication app;
  private String uuid;
  /**
   * A value of -1 marks a document whose blob has not been created yet; the writer checks it to
   * choose between creating and updating.
   */
  private long fileId;
  private final String fileName;
  private final String filePath;
  private final String path;
  private final Path relativePath;
  private long size;
  private final Date createdAt;
  private final IUser creator;
  private Date modifiedAt;
  private IUser modifier;

  /**
   * Both Instant arguments must be non-null, because Date.from throws NullPointerException on
   * null.
   */
  Document(IApplication app, BlobService blobService, String uuid, long fileId, String fileName,
      String filePath, String path, String relativePath, long size,
      Instant createdAt, IUser creator, Instant modifiedAt, IUser modifier) {
    this.blobService = blobService;
    this.app = app;
    this.uuid = uuid;
    this.fileId = fileId;
    this.fileName = fileName;
    this.filePath = filePath;
    this.path = path;
    // The relative path is parsed once here, split on "/", while getPath builds a new Path from
    // filePath on each call.
    this.relativePath = new Path(relativePath);
    this.size = size;
    this.createdAt = Date.from(createdAt);
    this.creator = creator;
    this.modifiedAt = Date.from(modifiedAt);
    this.modifier = modifier;
  }

  @Override
  public long getId() {
    return fileId;
  }

  @Override
  public String uuid() {
    return uuid;
  }

  @Override
  public String getName() {
    return fileName;
  }

  public String getFilePath() {
    return filePath;
  }

  public String path() {
    return path;
  }

  @Override
  public Path getPath() {
    return new Path(filePath);
  }

  @Override
  public Path getRelativePath() {
    return relativePath;
  }

  @Override
  public long getSize() {
    return size;
  }

  @Override
  public DocumentContentReader read() {
    // A new reader is made on each call, so an encoding set on one reader does not carry over to
    // the next.
    return new DocumentContentReader(blobService, this);
  }

  @PermissionCheck("SESSION OWNS DocumentWrite PERMISSION OR MATCHES THIS.BelongsToInvolvedCase AND OWNS DocumentOfInvolvedCaseWrite PERMISSION OR OWNS DocumentWrite@SYSTEM PERMISSION")
  @Override
  public DocumentContentWriter write() {
    // The anonymous Secure subclass evaluates the @PermissionCheck expression against this
    // document before the writer is created; matchesAttribute below supplies the
    // BelongsToInvolvedCase part of it.
    return new Secure(this) {}.exec(() -> new DocumentContentWriter(blobService, this));
  }

  @Override
  public ModificationInfo getCreation() {
    return createModification(createdAt, creator);
  }

  @Override
  public ModificationInfo getLastModification() {
    return createModification(modifiedAt, modifier);
  }

  private ModificationInfo createModification(Date date, IUser user) {
    DateTime timestamp = new DateTime(date);
    return new ModificationInfo(timestamp, user);
  }

  public IApplication getApplication() {
    return this.app;
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx) {
    return app.getSecurityContext();
  }

  @Override
  public boolean matchesAttribute(IPersistentTransaction tx, ISession session, String attributeName) {
    // Any attribute name other than BelongsToInvolvedCase is reported as not matching.
    if (!"BelongsToInvolvedCase".equals(attributeName)) {
      return false;
    }
    var caze = getBelongingCase();
    if (caze == null) {
      return false;
    }
    return caze.matchesAttribute(tx, session, "IsInvolved");
  }

  private Case getBelongingCase() {
    // Example: the path "case/abc/report.pdf" splits into the segments case, abc and report.pdf,
    // so segment 1 yields the case uuid abc.
    if (path.startsWith("case/")) {
      var caseUUID = new Path(path).getSegment(1);
      return (Case) IWorkflowManager.instance().findCase(caseUUID);
    }
    return null;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    if (!obj.getClass().equals(getClass())) {
      return false;
    }
    // Identity rests on fileId alone, which keeps equals consistent with hashCode below.
    if (obj instanceof Document other) {
      return Objects.equals(other.fileId, this.fileId);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(fileId);
  }

  @Override
  public String toString() {
    return "Document [id=" + fileId + ", filePath=" + filePath + "]";
  }

  /**
   * These package-private setters let DocumentContentWriter copy back the values the blob service
   * returns after a store.
   */
  void size(long size) {
    this.size = size;
  }

  void modifier(IUser member) {
    modifier = member;
  }

  void modifiedAt(Date date) {
    modifiedAt = date;
  }

  /**
   * The writer sets id and uuid once a new blob has been created.
   */
  public void id(long id) {
    this.fileId = id;
  }

  public void uuid(String uuid) {
    this.uuid = uuid;
  }

  public DataStream dataStream() {
    // Content is supplied lazily: the lambda opens a fresh blob stream only when the DataStream is
    // consumed. The content type is derived from the file name.
    return DataStreamImpl.create()
            .name(getName())
            .contentType(MimeTypeEvaluator.ofFilename(getName()))
            .content(() -> read().asStream())
            .toDataStream();
  }
}
