/*
 * Exposes one persisted UploadedFileData record as an IDocument. Name, path and size are read from
 * the stored record. The file itself is found on disk under the file area of the owning
 * application, which is located by application id or, if there is none, by path prefix. Creation
 * and modification info is rebuilt from stored date, time and user name strings. Writing is
 * guarded by a permission expression, and its BelongsToInvolvedCase term is answered by
 * matchesAttribute, which defers to the document's case. updateModificationAndSize restamps the
 * record from the file on disk.
 */
package ch.veltavan.ivy.workflow.internal.document;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.document.IDocument;
import ch.veltavan.ivy.workflow.document.ModificationInfo;
import ch.veltavan.ivy.workflow.document.Path;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.UploadedFileData;

import java.io.File;

@SuppressWarnings("restriction")
public class LegazyDocument extends PersistentClientObjectWithLongKey<UploadedFileData> 
        implements IDocument, IAuthorisableWithAttribute
{
  /**
   * Gives the persistency service to the superclass and is used to look up applications.
   */
  private final WorkflowManager workflowManager;

  /**
   * The constructor is private, so instances are created only through this provider, one for each
   * persistent handle.
   */
  public static IPersistentClientObjectProvider<UploadedFileData, LegazyDocument> factory(WorkflowManager workflowManager)
  {
    return (handle) -> new LegazyDocument(workflowManager, handle);
  }

  private LegazyDocument(WorkflowManager workflowManager, IPersistentObjectHandle<UploadedFileData> handle)
  {
    super(workflowManager.getPersistencyService(), UploadedFileData.class, handle);
    this.workflowManager = workflowManager;
  }

  @Override
  public String getName() {
    return getData().getFileName();
  }

  @Override
  public Path getPath() {
    String filePath = getData().getFilePath();
    return new Path(filePath);
  }

  @Override
  public long getSize() {
    // The size is stored as formatted text, so the result is approximate: a stored "1.5 Mb" gives
    // 1572864.
    return UglySizeFormatter.toSize(getData().getFileSize());
  }

  @Override
  public DocumentContentReader read() {
    return new DocumentContentReader(this);
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentWrite PERMISSION OR "
      + "MATCHES THIS.BelongsToInvolvedCase AND OWNS DocumentOfInvolvedCaseWrite PERMISSION "
      + "OR OWNS DocumentWrite@SYSTEM PERMISSION")
  public DocumentContentWriter write()
  {
    // The permission expression includes MATCHES THIS.BelongsToInvolvedCase, which is the
    // attribute name that matchesAttribute in this class handles.
    return new Secure<DocumentContentWriter>(this)
    {}.exec(() ->
      new DocumentContentWriter(this)
    );
  }

  @Override
  public ModificationInfo getCreation()
  {
    return Sudo.get(() -> {
      UploadedFileData data = getData();
      return createModification(data.getCreationDate(),
              data.getCreationTime(), data.getCreationUserId());
    });
  }

  @Override
  public ModificationInfo getLastModification()
  {
    return Sudo.get(() -> {
      UploadedFileData data = getData();
      return createModification(data.getModificationDate(),
              data.getModificationTime(), data.getModificationUserId());
    });
  }

  /**
   * The date and time strings are parsed back into a DateTime. The stored user name is passed
   * along with the looked-up user, so the info keeps the name as it was stored.
   */
  private ModificationInfo createModification(String date, String time, String userName)
  {
    DateTime timestamp = new DateTime(new Date(date), new Time(time));
    IUser user = getSecurityContext().users().find(userName);
    return new ModificationInfo(timestamp, user, userName);
  }

  public ISecurityContext getSecurityContext()
  {
    return getApplication().getSecurityContext();
  }

  /**
   * With an application id, an unknown id gives null. Without an id, the file path is matched
   * against every application, and if none matches, an IllegalStateException is thrown.
   */
  public IApplication getApplication()
  {
    Long appId = getData().getApplicationId();
    if (appId != null)
    {
      return workflowManager.apps().findById(appId).orElse(null);
    }

    // older documents have no application id: find the application whose file area contains the file
    Path filePath = new Path(new File(getData().getFilePath()));
    // The first application, in the order all() returns them, whose file area path is a prefix of
    // the file path wins.
    for (IApplication app : workflowManager.apps().all())
    {
      Path rootPath = new Path(app.getFileArea());
      if (rootPath.isPrefixOf(filePath))
      {
        return app;
      }
    }
    throw new IllegalStateException("Wrong file path " + filePath);
  }

  public File getFile()
  {
    // The stored file path is resolved against the application's file area.
    return new File(getApplication().getFileArea(), getData().getFilePath());
  }

  /**
   * Within executeDataManipulator, stamps the current session user, date and time, and replaces
   * the stored size text with the formatted length of the file on disk.
   */
  void updateModificationAndSize()
  {
    executeDataManipulator((session, data) -> data
            .setModificationUserId(LegazyDocumentService.getCurrentUserName(getApplication().getSecurityContext()))
            .setModificationDate(LegazyDocumentService.getCurrentDate()).setModificationTime(LegazyDocumentService.getCurrentTime())
            .setFileSize(UglySizeFormatter.toString(length())));
  }

  /**
   * A file that does not exist counts as 0 bytes, which is stored as "0 byte".
   */
  private long length()
  {
    File file = getFile();
    if (file.exists())
      return file.length();

    return 0L;
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction transaction)
  {
    return ((IAuthorisable) getApplication()).getSecurityContext(transaction);
  }

  @Override
  public boolean matchesAttribute(IPersistentTransaction transaction, ISession session, String attributeName)
  {
    // Only BelongsToInvolvedCase is supported. A document without a belonging case never matches.
    // Otherwise the case's IsInvolved attribute decides, checked with the same transaction and
    // session.
    if (!"BelongsToInvolvedCase".equals(attributeName))
    {
      return false;
    }
    ICase caze = LegazyCaseDocumentService.getBelongingCase(this);
    if (caze == null)
    {
      return false;
    }
    return ((IAuthorisableWithAttribute) caze).matchesAttribute(transaction, session, "IsInvolved");
  }

}
