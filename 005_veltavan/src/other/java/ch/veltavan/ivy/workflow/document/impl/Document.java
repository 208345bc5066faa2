/*
 * Holds a document's metadata and hands out reader and writer objects that move its content to and
 * from a BlobService. The id, uuid, size, modifier and modification time stay mutable so that
 * DocumentContentWriter can copy back what the blob store assigns after a write. Writing is gated
 * by a permission expression whose case attribute is answered by matchesAttribute, which parses
 * the internal path to find the case and asks it whether the session is involved. Equality and
 * hash code use only the file id.
 */
package ch.veltavan.ivy.workflow.document.impl;

import ch.veltavan.ivy.application.app.Application;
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

/**
 * The document gives you the functionality to access the meta-data and the content of 
 * the document. 
 */
public class Document implements IDocument, IAuthorisableWithAttribute
{
  private final BlobService blobService;
  private final Application app;

  /**
   * Not final, because the first content write replaces them with the stored blob's id and uuid.
   */
  private String uuid;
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

  Document(Application app, BlobService blobService, String uuid, long fileId,
          String name, String filePath, String path, String relativePath,
          long size, Instant createdAt, IUser creator, Instant modifiedAt, IUser modifier)
  {
    this.blobService = blobService;
    this.app = app;
    this.uuid = uuid;
    this.fileId = fileId;
    this.fileName = name;
    this.filePath = filePath;
    this.path = path;
    this.relativePath = Path.of(relativePath);
    this.size = size;
    // Date.from throws NullPointerException on null, so both instants must be given.
    this.createdAt = Date.from(createdAt);
    this.creator = creator;
    this.modifiedAt = Date.from(modifiedAt);
    this.modifier = modifier;
  }

  @Override
  public long getId()
  {
    return fileId;
  }

  @Override
  public String uuid()
  {
    return uuid;
  }

  @Override
  public String getName()
  {
    return fileName;
  }

  public String getFilePath()
  {
    return filePath;
  }

  public String path()
  {
    return path;
  }
  
  @Override
  public Path getPath()
  {
    // Parsed from filePath on every call, while relativePath is parsed once in the constructor.
    return Path.of(filePath);
  }
  
  @Override
  public Path getRelativePath()
  {
    return relativePath;
  }

  @Override
  public long getSize()
  {
    return size;
  }

  @Override
  public DocumentContentReader read()
  {
    return new DocumentContentReader(blobService, this);
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentWrite PERMISSION OR MATCHES THIS.BelongsToInvolvedCase "
          + "AND OWNS DocumentOfInvolvedCaseWrite PERMISSION OR OWNS DocumentWrite@SYSTEM PERMISSION")
  public DocumentContentWriter write()
  {
    // The writer is created through Secure.exec with this document; the BelongsToInvolvedCase
    // attribute named in the expression above is answered by matchesAttribute.
    var secure = new Secure(this) {};
    return secure.exec(() -> new DocumentContentWriter(blobService, this));
  }

  @Override
  public ModificationInfo getCreation()
  {
    return createModification(createdAt, creator);
  }

  @Override
  public ModificationInfo getLastModification()
  {
    return createModification(modifiedAt, modifier);
  }

  private ModificationInfo createModification(Date date, IUser user)
  {
    return new ModificationInfoImpl(new DateTime(date), user);
  }

  public Application getApplication()
  {
    return app;
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    return app.securityContext();
  }

  @Override
  public boolean matchesAttribute(IPersistentTransaction tx, ISession session, String attributeName)
  {
    // Only BelongsToInvolvedCase is known; every other attribute name yields false.
    if(!"BelongsToInvolvedCase".equals(attributeName))
    {
      return false;
    }
    var caze = getBelongingCase();
    if(caze == null)
    {
      return false;
    }
    return caze.matchesAttribute(tx, session, "IsInvolved");
  }

  private Case getBelongingCase()
  {
    // For a path such as case/abc/doc.pdf, segment 1 is abc, which is taken as the case uuid;
    // paths outside case/ belong to no case.
    if(path.startsWith("case/"))
    {
      var caseUUID = Path.of(path).getSegment(1);
      return (Case)IWorkflowManager.instance().findCase(caseUUID);
    }
    return null;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (obj == this)
    {
      return true;
    }
    // An exact class match is required, so subclasses never compare equal; because id(long) can
    // change fileId, the hash code changes once a first write assigns an id.
    if (obj.getClass().equals(getClass()))
    {
      var other = (Document) obj;
      return Objects.equals(other.fileId, fileId);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(fileId);
  }

  @Override
  public String toString()
  {
    return "Document [id=" + fileId + ", filePath=" + filePath + "]";
  }

  void size(long size)
  {
    this.size = size;
  }

  void modifier(IUser user)
  {
    this.modifier = user;
  }

  void modifiedAt(Date date)
  {
    this.modifiedAt = date;
  }

  /**
   * Called with the id of a newly created blob.
   */
  public void id(long id)
  {
    this.fileId = id;
  }

  public void uuid(String uuid)
  {
    this.uuid = uuid;
  }

  @Override
  public DataStream dataStream()
  {
    // The content type is guessed from the file name, and the content supplier opens a new reader
    // stream each time it is asked.
    return DataStreamImpl.create()
            .name(getName())
            .contentType(MimeTypeEvaluator.ofFilename(getName()))
            .content(() -> read().asStream())
            .toDataStream();
  }
}
