package ch.veltavan.ivy.workflow.document.impl;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.blob.storage.core.Blob;
import ch.veltavan.ivy.blob.storage.core.BlobService;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.workflow.document.IDocument;
import ch.veltavan.ivy.workflow.document.IDocumentService;
import ch.veltavan.ivy.workflow.document.Path;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.Strings;

public class DocumentService implements IDocumentService, IAuthorisableWithAttribute
{
  @Deprecated(since = "11.2", forRemoval=true)
  private final Path scopeFilePath;
  /**
   * Prepended to every relative path sent to the blob store and removed from every blob path
   * returned; an empty prefix leaves paths unchanged and disables the prefix test in get(String).
   */
  private final String pathPrefix;
  private final IApplication app;
  private final BlobService blobService;
  private final IAuthorisableWithAttribute checker;

  public DocumentService(Path scopeFilePath, String pathPrefix, IApplication app, IAuthorisableWithAttribute checker)
  {
    this.scopeFilePath = scopeFilePath;
    this.pathPrefix = pathPrefix;
    this.app = app;
    this.blobService = BlobService.of(app);
    this.checker = checker;
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentRead PERMISSION OR MATCHES THIS.BelongsToInvolvedCase"
          + " AND OWNS DocumentOfInvolvedCaseRead PERMISSION OR OWNS DocumentRead@SYSTEM PERMISSION")
  public Document get(String uuid)
  {
    return new Secure(this){}.exec(() -> {
      var blob = blobService.findByUUID(uuid);
      // Only a document below this service's prefix (e.g. the case's folder) is found.
      if (blob != null && !pathPrefix.isEmpty() && !Strings.CS.startsWith(blob.path(), pathPrefix))
      {
        // A blob outside the prefix is reported as absent, the same as an unknown UUID.
        return null;
      }
      return (Document) toDoc(blob);
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentRead PERMISSION OR MATCHES THIS.BelongsToInvolvedCase"
          + " AND OWNS DocumentOfInvolvedCaseRead PERMISSION OR OWNS DocumentRead@SYSTEM PERMISSION")
  public Document get(long documentId)
  {
    return new Secure(this){}.exec(() -> {
      var blob = blobService.findById(documentId);
      return (Document) toDoc(blob);
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentRead PERMISSION OR MATCHES THIS.BelongsToInvolvedCase"
          + " AND OWNS DocumentOfInvolvedCaseRead PERMISSION OR OWNS DocumentRead@SYSTEM PERMISSION")
  public Document get(Path path)
  {
    return new Secure(this){}.exec(() -> {
      // Prefix and asString() are joined with no separator added, so the prefix must end in one,
      // as the factory's case/UUID/ prefix does.
      var blob = blobService.findByPath(pathPrefix+path.asString());
      return (Document) toDoc(blob);
    });
  }

  /**
   * A null blob maps to null, which is how every get reports "not found"; otherwise the Document
   * keeps both the full blob path and the path with the prefix removed.
   */
  private IDocument toDoc(Blob blob)
  {
    if (blob == null)
    {
      return null;
    }
    // removeStart is case-sensitive and returns the path unchanged when it lacks the prefix, e.g.
    // case/abc/a.txt becomes a.txt under prefix case/abc/.
    var path = Strings.CS.removeStart(blob.path(), pathPrefix);
    return new Document(app, blobService, blob.uuid(), blob.id(), blob.fileName(), blob.filePath(), blob.path(),
            path, blob.size(), blob.createdAt(), blob.creator(), blob.modifiedAt(), blob.modifier());
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentRead PERMISSION OR MATCHES THIS.BelongsToInvolvedCase"
          + " AND OWNS DocumentOfInvolvedCaseRead PERMISSION OR OWNS DocumentRead@SYSTEM PERMISSION")
  public List<IDocument> getAll()
  {
    // Listing everything means listing below Path.ROOT with the prefix applied, so a case-scoped
    // service lists only that case's blobs.
    return new Secure(this){}.exec(() -> getAll(Path.ROOT));
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentRead PERMISSION OR MATCHES THIS.BelongsToInvolvedCase"
          + " AND OWNS DocumentOfInvolvedCaseRead PERMISSION OR OWNS DocumentRead@SYSTEM PERMISSION")
  public List<IDocument> getAllBelow(Path path)
  {
    return new Secure(this){}.exec(() -> getAll(path));
  }

  @PermissionCheck("SESSION OWNS DocumentRead PERMISSION OR MATCHES THIS.BelongsToInvolvedCase"
          + " AND OWNS DocumentOfInvolvedCaseRead PERMISSION OR OWNS DocumentRead@SYSTEM PERMISSION")
  private List<IDocument> getAll(Path path)
  {
    return new Secure(this){}.exec(() -> {
      var blobs = blobService.findChilds(pathPrefix+path.asString());
      return blobs.stream()
              .map(this::toDoc)
              .toList();
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentRead PERMISSION OR MATCHES THIS.BelongsToInvolvedCase"
          + " AND OWNS DocumentOfInvolvedCaseRead PERMISSION OR OWNS DocumentRead@SYSTEM PERMISSION")
  public List<IDocument> getAllDirectBelow(Path path)
  {
    return new Secure(this){}.exec(() -> {
      var blobs = blobService.findDirectChilds(pathPrefix+path.asString());
      return blobs.stream()
              .map(this::toDoc)
              .toList();
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentWrite PERMISSION OR MATCHES THIS.BelongsToInvolvedCase"
          + " AND OWNS DocumentOfInvolvedCaseWrite PERMISSION OR OWNS DocumentWrite@SYSTEM PERMISSION")
  public Document add(Path path)
  {
    return new Secure(this){}.exec(() -> createDocument(path));
  }

  /**
   * Builds a Document with uuid null, id -1 and size 0. The legacy file path and the prefixed path
   * both come from the same relative path, and the file name from its last segment. This method
   * makes no BlobService call.
   */
  private Document createDocument(Path path)
  {
    var legacyfilePath = toLegacyFilePath(path);
    var newPath = toPath(path);
    var fileName = path.getLastSegment();

    // One instant and one user serve as both creation and modification stamps, so created and
    // modified start equal.
    var date = new Date().toInstant();
    var user = currentUser();
    return new Document(app, blobService, null, -1L, fileName, legacyfilePath, newPath, path.toString(), 0L, date,
            user, date, user);
  }

  private IUser currentUser()
  {
    // Without a current session the user is null, and createDocument records null as creator and
    // modifier.
    var session = app.getSecurityContext().sessions().current();
    if (session == null)
    {
      return null;
    }
    return session.getSessionUser();
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentWrite PERMISSION OR MATCHES THIS.BelongsToInvolvedCase"
          + " AND OWNS DocumentOfInvolvedCaseWrite PERMISSION OR OWNS DocumentWrite@SYSTEM PERMISSION")
  public Document add(String path)
  {
    return new Secure(this){}.exec(() -> add(new Path(path)));
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentWrite PERMISSION OR MATCHES THIS.BelongsToInvolvedCase"
          + " AND OWNS DocumentOfInvolvedCaseWrite PERMISSION OR OWNS DocumentWrite@SYSTEM PERMISSION")
  public void delete(IDocument document)
  {
    new Secure(this){}.exec(() ->
    {
      // Deletion uses the document's UUID alone; its path is not consulted.
      blobService.delete(document.uuid());
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentWrite PERMISSION OR MATCHES THIS.BelongsToInvolvedCase"
          + " AND OWNS DocumentOfInvolvedCaseWrite PERMISSION OR OWNS DocumentWrite@SYSTEM PERMISSION")
  public void delete(long documentId)
  {
    new Secure(this){}.exec(() ->
    {
      // Fetched through the read-guarded get first, so an id without a blob ends the call quietly
      // with nothing deleted.
      var doc = get(documentId);
      if (doc == null)
      {
        return;
      }
      delete(doc);
    });
  }

  @Override
  public void delete(String uuid)
  {
    // Goes through get(String), so an unknown UUID, or one outside the prefix, returns without
    // deleting anything.
    var doc = get(uuid);
    if (doc == null)
    {
      return;
    }
    delete(doc);
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentWrite PERMISSION OR MATCHES THIS.BelongsToInvolvedCase"
          + " AND OWNS DocumentOfInvolvedCaseWrite PERMISSION OR OWNS DocumentWrite@SYSTEM PERMISSION")
  public void delete(Path path)
  {
    new Secure(this){}.exec(() ->
    {
      var doc = get(path);
      if (doc == null)
      {
        return;
      }
      delete(doc);
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentWrite PERMISSION OR MATCHES THIS.BelongsToInvolvedCase"
          + " AND OWNS DocumentOfInvolvedCaseWrite PERMISSION OR OWNS DocumentWrite@SYSTEM PERMISSION")
  public void move(IDocument doc, Path newFile)
  {
    new Secure(this){}.exec(() ->
    {
      // Both targets derive from the new relative path. E.g. with the case factory's case id 42,
      // UUID abc and target x.pdf, x.pdf is appended to files/Default/42/Documents and to
      // case/abc/. The passed document object is not changed here.
      var filePath = toLegacyFilePath(newFile);
      var path = toPath(newFile);
      blobService.move(doc.uuid(), path, filePath);
    });
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    return app.getSecurityContext();
  }

  @Override
  public boolean matchesAttribute(IPersistentTransaction tx, ISession session, String attributeName)
  {
    // This forwarding is how MATCHES THIS.BelongsToInvolvedCase in the annotations gets its
    // answer.
    return checker.matchesAttribute(tx, session, attributeName);
  }

  public String toLegacyFilePath(Path path)
  {
    return scopeFilePath.append(path).asString();
  }

  public String toPath(Path path)
  {
    return pathPrefix + path.asString();
  }
}
