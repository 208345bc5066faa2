/*
 * Manages the documents of one application, addressed by paths under a fixed scope path. Each
 * public operation runs inside Secure under a read or write permission expression. Lookups query
 * the shared document collection, always filtered by the application id and by the scoped file
 * path. Adding creates an empty file in the application's file area and then the persistent
 * record. Deleting registers a transaction command and then removes the record; after commit, that
 * command deletes the file and prunes the now-empty parent directories up to the file area.
 */
package ch.veltavan.ivy.workflow.internal.document;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.document.IDocument;
import ch.veltavan.ivy.workflow.document.IDocumentService;
import ch.veltavan.ivy.workflow.document.Path;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.UploadedFileData;
import ch.veltavan.ivy.workflow.internal.db.DbUploadedFileData;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

class LegazyDocumentService implements IDocumentService, IAuthorisableWithAttribute {
    
  /**
   * Used only by the inner delete command to warn about files or directories it could not remove.
   */
  private static final Logger LOGGER = Logger.getPackageLogger(DeleteFileOfDocumentCommand.class);
  
  /**
   * Prefix appended to every path a caller passes in, before any query or file creation.
   */
  private final Path scopePath;
  private final IApplication app;
  
  /**
   * The document collection shared through the workflow manager. It is not limited to this
   * application, which is why every query adds the application id filter.
   */
  private final PersistentClientObjectChildren<UploadedFileData,IDocument,LegazyDocument> documents; 
  
  LegazyDocumentService(Path scopePath, IApplication app)
  {
    this.scopePath = scopePath;
    this.app = app;
    // Requires the singleton workflow manager to be a WorkflowManager; any other implementation
    // makes this cast throw.
    this.documents = ((WorkflowManager) IWorkflowManager.instance()).getDocuments();
  }
  
  @Override
  @PermissionCheck("SESSION OWNS DocumentRead PERMISSION OR "
          + "MATCHES THIS.BelongsToInvolvedCase AND OWNS DocumentOfInvolvedCaseRead PERMISSION "
          + "OR OWNS DocumentRead@SYSTEM PERMISSION")
  public LegazyDocument get(long documentId)
  {
    return new Secure<LegazyDocument>(this)
    {}.exec(() -> {
         // delete(long) treats a null result as "no such document", so this lookup is expected to
         // yield null when nothing matches.
         return documents.find()
                 .withFilter(DbUploadedFileData.COLUMN_APPLICATION_ID, app.getId())
                 .withFilter(DbUploadedFileData.COLUMN_FILE_ID, documentId)
                 .any();
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentRead PERMISSION OR "
          + "MATCHES THIS.BelongsToInvolvedCase AND OWNS DocumentOfInvolvedCaseRead PERMISSION "
          + "OR OWNS DocumentRead@SYSTEM PERMISSION")
  public LegazyDocument get(Path path)
  {
    return new Secure<LegazyDocument>(this)
    {}.exec(() -> {
      Path filePath = getFilePathOf(path);
      return documents.find()
              .withFilter(DbUploadedFileData.COLUMN_APPLICATION_ID, app.getId())
              .withFilter(DbUploadedFileData.COLUMN_FILE_PATH, filePath.asString()).any();
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentRead PERMISSION OR "
          + "MATCHES THIS.BelongsToInvolvedCase AND OWNS DocumentOfInvolvedCaseRead PERMISSION "
          + "OR OWNS DocumentRead@SYSTEM PERMISSION")
  public List<IDocument> getAll()
  {
    // Delegating with Path.ROOT, which is scoped like any other path, returns every document under
    // this service's scope.
    return new Secure<List<IDocument>>(this)
    {}.exec(() -> getAll(Path.ROOT));
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentRead PERMISSION OR "
          + "MATCHES THIS.BelongsToInvolvedCase AND OWNS DocumentOfInvolvedCaseRead PERMISSION "
          + "OR OWNS DocumentRead@SYSTEM PERMISSION")
  public List<IDocument> getAllBelow(Path path)
  {
    return new Secure<List<IDocument>>(this)
    {}.exec(() -> getAll(path));
  }

  @PermissionCheck("SESSION OWNS DocumentRead PERMISSION OR "
          + "MATCHES THIS.BelongsToInvolvedCase AND OWNS DocumentOfInvolvedCaseRead PERMISSION "
          + "OR OWNS DocumentRead@SYSTEM PERMISSION")
  private List<IDocument> getAll(Path path)
  {
    return new Secure<List<IDocument>>(this)
    {}.exec(() -> {
      // The trailing "%" turns the scoped path into a LIKE prefix, so documents at any depth below
      // it match.
      Path likeFilePath = getFilePathOf(path).append("%");
      PersistentQuery query = PersistentQuery.newBuilder()
              .equal(DbUploadedFileData.COLUMN_APPLICATION_ID, app.getId())
              .like(DbUploadedFileData.COLUMN_FILE_PATH, likeFilePath.asString())
              .toQuery();
      return documents.find().withQuery(query).execute().getResultList();
    });
  }
  
  @Override
  @PermissionCheck("SESSION OWNS DocumentRead PERMISSION OR "
          + "MATCHES THIS.BelongsToInvolvedCase AND OWNS DocumentOfInvolvedCaseRead PERMISSION "
          + "OR OWNS DocumentRead@SYSTEM PERMISSION")
  public List<IDocument> getAllDirectBelow(Path path)
  {
    return new Secure<List<IDocument>>(this)
    {}.exec(() -> {
      Path likePath = getFilePathOf(path).append("%");
      // The notLike filter removes stored paths that have a further "/" after the prefix, which
      // leaves only entries one level below.
      PersistentQuery query = PersistentQuery.newBuilder()
              .equal(DbUploadedFileData.COLUMN_APPLICATION_ID, app.getId())
              .like(DbUploadedFileData.COLUMN_FILE_PATH, likePath.asString())
              .notLike(DbUploadedFileData.COLUMN_FILE_PATH, likePath.asString() + "/%")
              .toQuery();
      return documents.find().withQuery(query).execute().getResultList();
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentWrite PERMISSION OR "
          + "MATCHES THIS.BelongsToInvolvedCase AND OWNS DocumentOfInvolvedCaseWrite PERMISSION "
          + "OR OWNS DocumentWrite@SYSTEM PERMISSION")
  public LegazyDocument add(Path path)
  {
    return new Secure<LegazyDocument>(this)
    {}.exec(() -> {
      
      // The file is created before the record. If persisting throws PersistencyException, the
      // empty file is deleted again so no file is left without a record. Other exception types
      // leave the file in place.
      Path pathScoped = scopePath.append(path);

      File destinationFile = createDestinationFile(pathScoped);
      try
      {
        return createDocument(pathScoped, destinationFile);
      }
      catch (PersistencyException ex)
      {
        destinationFile.delete();
        throw ex;
      }
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentWrite PERMISSION OR "
          + "MATCHES THIS.BelongsToInvolvedCase AND OWNS DocumentOfInvolvedCaseWrite PERMISSION "
          + "OR OWNS DocumentWrite@SYSTEM PERMISSION")
  public LegazyDocument add(String path)
  {
    return new Secure<LegazyDocument>(this)
    {}.exec(() -> {
      // Delegating to add(Path) runs its own Secure check as well, inside this one.
      return add(new Path(path));
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentWrite PERMISSION OR "
          + "MATCHES THIS.BelongsToInvolvedCase AND OWNS DocumentOfInvolvedCaseWrite PERMISSION "
          + "OR OWNS DocumentWrite@SYSTEM PERMISSION")
  public void delete(IDocument documentToDelete)
  {
    new Secure<Void>(this)
    {}.exec(() -> {
      // This must run before deleteChild: the command reads the document's path and file in its
      // constructor, and those come from the record's data.
      deleteFile(documentToDelete);
      documents.deleteChild(documentToDelete.getId());
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentWrite PERMISSION OR "
          + "MATCHES THIS.BelongsToInvolvedCase AND OWNS DocumentOfInvolvedCaseWrite PERMISSION "
          + "OR OWNS DocumentWrite@SYSTEM PERMISSION")
  public void delete(long documentId)
  {
    new Secure<Void>(this)
    {}.exec(() -> {
      // Looking up through get(long) also applies the read permission expression. An unknown id
      // returns without error.
      IDocument document = get(documentId);
      if (document == null)
      {
        // ignore unknown documents
        return;
      }
      delete(document);
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS DocumentWrite PERMISSION OR "
          + "MATCHES THIS.BelongsToInvolvedCase AND OWNS DocumentOfInvolvedCaseWrite PERMISSION "
          + "OR OWNS DocumentWrite@SYSTEM PERMISSION")
  public void delete(Path path)
  {
    new Secure<Void>(this)
    {}.exec(() -> {
      IDocument document = get(path);
      if (document == null)
      {
        // ignore unknown documents
        return;
      }
      delete(document);
    });
  }

  /**
   * An already existing file fails before any record exists. Missing parent directories are
   * created, then an empty file. Any IOException is rethrown as PersistencyException.
   */
  private File createDestinationFile(Path path)
  {

    File rootDirectory = getRootFileDirectory();
    File destinationFile = new File(rootDirectory, path.asString());
    try
    {
      if (destinationFile.exists())
      {
        throw new IOException("File " + path + " already exists");
      }

      File destinationDirectory = destinationFile.getParentFile();
      FileUtils.forceMkdir(destinationDirectory);
      FileUtils.touch(destinationFile);

      return destinationFile;
    }
    catch (IOException ex)
    {
      throw new PersistencyException(
              "Cannot create file '" + destinationFile.getAbsolutePath() + "' for document '" + path + "'", ex);
    }
  }

  /**
   * Creation and modification fields both get the current user, date and time. The size starts as
   * "0 byte", and the name is the last path segment.
   */
  private LegazyDocument createDocument(Path path, File destinationFile)
  {
    String userId = getCurrentUserName(app.getSecurityContext());
    String date = getCurrentDate();
    String time = getCurrentTime();
    String fileSize = UglySizeFormatter.toString(0);
    
    Path filePath = new Path(destinationFile);
    // The path is stored relative to the file area, and LegazyDocument.getFile resolves it against
    // that same area.
    Path relativeFilePath = filePath.relativize(getRootFileDirectoryPath());
    long applicationId = app.getId();
    
    UploadedFileData data = new UploadedFileData(null, 
            applicationId, 
            path.getLastSegment(), 
            relativeFilePath.asString(), 
            userId, 
            date, 
            time, 
            fileSize, 
            userId, 
            date, 
            time, 
            "");
    
    return documents.createChild(data);
  }

  private File getRootFileDirectory()
  {
    return app.getFileArea();
  }
  
  private Path getFilePathOf(Path path)
  {
    path = scopePath.append(path);
    return path;
  }

  private Path getRootFileDirectoryPath()
  {
    return new Path(getRootFileDirectory());
  }

  /**
   * With no current session the user name is null, and callers store that null as the creation or
   * modification user.
   */
  static String getCurrentUserName(ISecurityContext securityContext)
  {
    ISession currentSession = securityContext.sessions().current();
    if (currentSession == null)
    {
      return null;
    }
    return currentSession.getSessionUserName();
  }

  /**
   * Stored as text; LegazyDocument parses it back with new Date(String). getCurrentTime is read
   * back the same way with new Time(String).
   */
  static String getCurrentDate()
  {
    return new Date().toString();
  }

  static String getCurrentTime()
  {
    return new Time().toString();
  }
  
  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction transaction)
  {
    return app.getSecurityContext();
  }

  /**
   * Always false in this class, so the BelongsToInvolvedCase term of the permission expressions
   * never holds here; only the permission terms can grant access.
   */
  @Override
  public boolean matchesAttribute(IPersistentTransaction transaction, ISession session, String attributeName)
  {
    return false;
  }
  
  private void deleteFile(IDocument document)
  {
    // The command is registered in a transaction and does its file work only in postCommit. The
    // cast requires the document to be a LegazyDocument.
    documents.transaction().execute(trans -> trans.executeCommand(new DeleteFileOfDocumentCommand((LegazyDocument) document)));
  }

  /** Deletes the document's file, and then empty parent directories, after the transaction committed. */
  private class DeleteFileOfDocumentCommand extends PersistentTransactionCommand
  {

    /**
     * Captured at construction, while the record still exists, because postCommit runs after the
     * record is gone.
     */
    private final File file;
    private final Path path;

    public DeleteFileOfDocumentCommand(LegazyDocument document)
    {
      this.path = document.getPath();
      this.file = document.getFile();
    }

    /**
     * A failure to delete is only logged: the record stays deleted and the file remains on disk.
     */
    public void postCommit()
    {
      try
      {
        FileUtils.forceDelete(file);
        deleteEmptyParentDirs(file.getParentFile());
      }
      catch (IOException ex)
      {
        LOGGER.warn("Cannot delete file ''{0}'' of document ''{1}''.", ex, file, path);
      }
    }

    /**
     * Climbs upward one directory at a time and stops at the application's file area, at the first
     * non-empty directory, or at the first directory that cannot be deleted.
     */
    private void deleteEmptyParentDirs(File directory)
    {
      if (isNotRootDirectory(directory) && isEmptyDirectory(directory))
      {
        try
        {
          FileUtils.forceDelete(directory);
          deleteEmptyParentDirs(directory.getParentFile());
        }
        catch (IOException ex)
        {
          LOGGER.warn("Cannot delete empty directory ''{0}''", ex, directory);
        }
      }
    }

    private boolean isNotRootDirectory(File directory)
    {
      return !getRootFileDirectory().equals(directory);
    }

    /**
     * A null from listFiles, for a path that is not a readable directory, is treated as empty. The
     * following forceDelete then decides, and logs a warning if it fails.
     */
    private boolean isEmptyDirectory(File directory)
    {
      File[] files = directory.listFiles();
      if (files == null || files.length == 0)
      {
        return true;
      }
      return false;
    }
  }
}
