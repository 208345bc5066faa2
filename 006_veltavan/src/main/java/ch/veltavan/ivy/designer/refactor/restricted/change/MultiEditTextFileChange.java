/*
 * A text-file change whose edits are built by subclasses from the file's document and whose result
 * can be written to a different destination file. initializeValidationData runs once. It acquires
 * the source document, asks createMultiEdit for edits, and keeps any failure as a status that
 * isValid later merges. When the destination differs from the source, commit takes the edited
 * text, reverts the source buffer and writes the text into the destination buffer. getFile reports
 * the destination.
 */
package ch.veltavan.ivy.designer.refactor.restricted.change;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.log.Logger;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.MultiTextEdit;

public abstract class MultiEditTextFileChange extends TextFileChange
{
  protected final static Logger LOGGER = Logger.getLogger(MultiEditTextFileChange.class);
  /**
   * Holds the outcome of initialization and is merged into every isValid result; before
   * initialization it is an empty status.
   */
  private RefactoringStatus initialStatus = new RefactoringStatus();
  private final IFile destinationFile;
  private final IFile sourceFile;
  /**
   * Set in the finally block, so a failed initialization is not retried and the edits are never
   * rebuilt.
   */
  private boolean isInitialized;

  public MultiEditTextFileChange(String name, IFile file)
  {
    this(name, file, file);
  }

  public MultiEditTextFileChange(String name, IFile sourceFile, IFile destinationFile)
  {
    super(name, sourceFile);
    this.destinationFile = destinationFile;
    this.sourceFile = sourceFile;
  }

  @Override
  /**
   * Sub-classes should override {@link #createMultiEdit(IDocument)} to customize initialization of validation data.
   */
  public void initializeValidationData(IProgressMonitor monitor)
  {
    if (isInitialized)
    {
      return;
    }
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    monitor.beginTask("Initializing validation data", 2);
    // One of the two work units goes to the base class's own validation-data setup.
    super.initializeValidationData(MonitorUtil.newSub(monitor, 1));
    try
    {
      MultiTextEdit multiEdit = createMultiEdit();
      // An edit is set only when the subclass produced at least one child edit.
      if (multiEdit.hasChildren())
      {
        setEdit(multiEdit);
      }
      initialStatus = RefactoringStatus.create(Status.OK_STATUS);
    }
    catch (CoreException ex)
    {
      initialStatus = RefactoringStatus.createErrorStatus(createInitializeValidationDataFailedMessage(ex));
      return;
    }
    finally
    {
      monitor.done();
      isInitialized = true;
    }
  }


  private MultiTextEdit createMultiEdit() throws CoreException
  {
    // The document is acquired and released around the subclass call, and any exception from the
    // subclass, runtime ones included, is wrapped into a CoreException so the caller's catch turns
    // it into an error status.
    IDocument document = acquireDocument(new NullProgressMonitor());
    try
    {
      return createMultiEdit(document);
    }
    catch (Exception ex)
    {
      throw EclipseUtil.createCoreException(ex);
    }
    finally
    {
      try
      {
        // Release failures are swallowed so they cannot replace the returned edit or the original
        // exception.
        releaseDocument(document, new NullProgressMonitor());
      }
      catch (CoreException e)
      {
      }
    }
  }

  /**
   * @param document the document to be used to create the multi-edit
   * @return returns a multi-edit; a multi-edit without children if no file changes are required by this change
   *         (e.g. if the document does not contain an old reference at all)
   * @throws Exception abort reporting the failure/exception to the user
   */
  protected abstract MultiTextEdit createMultiEdit(IDocument document) throws Exception;

  protected String createInitializeValidationDataFailedMessage(CoreException ex)
  {
    // getFile is overridden to return the destination, so the message names the destination path.
    return "File '"+getFile().getProjectRelativePath()+"' cannot be processed (reason: "+ex.getMessage()+")";
  }

  @Override
  public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException
  {
    try
    {
      RefactoringStatus status;
      // super.getFile() is the source file given to the base constructor; the local getFile
      // override returns the destination.
      if (destinationFile.equals(super.getFile()))
      {
        status = super.isValid(pm);
      }
      else
      {
        // When writing elsewhere, the base check runs with LEAVE_DIRTY, and the previous save mode
        // is restored in finally even if validation throws.
        int saveMode = getSaveMode();
        setSaveMode(TextFileChange.LEAVE_DIRTY);
        try
        {
          status = super.isValid(pm);
        }
        finally
        {
          setSaveMode(saveMode);
        }
      }
      status.merge(initialStatus);
      return status;
    }
    finally
    {
      MonitorUtil.ensureDone(pm);
    }
  }

  /**
   * In case content is moved atomically into another file it is not enough to only commit the given document into the
   * destination file. Additionally, all changes to the source file must be reverted.
   */
  @Override
  protected void commit(final IDocument sourceDocument, IProgressMonitor pm) throws CoreException
  {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    pm.beginTask("Search/replace", 3);
    try
    {
      // When source and destination are the same file, the base commit writes the document back as
      // usual.
      if (super.getFile().equals(destinationFile))
      {
        super.commit(sourceDocument, MonitorUtil.newSub(pm, 3));
      }
      else
      {
        // The edited text is read out before the source buffer is reverted, so it is kept whatever
        // the revert does to that buffer.
        String modifiedContent = sourceDocument.get();
        revertContentChangesInSourceFile(pm);
        storeContentInDestinationFile(modifiedContent, pm);
      }
    }
    finally
    {
      pm.done();
    }
  }

  private void revertContentChangesInSourceFile(final IProgressMonitor pm)
  {
    // The revert runs through SwtRunnable.syncExec; any exception is logged and not rethrown, so
    // commit still goes on to write the destination.
    new SwtRunnable()
    {
      @Override
      public void run()
      {
        try
        {
          ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
          IPath path = sourceFile.getFullPath();
          // connect and disconnect are paired in finally so the file buffer manager's connection
          // for this path is released even if revert fails.
          manager.connect(path, LocationKind.IFILE, pm);
          try
          {
            ITextFileBuffer sourceBuffer = manager.getTextFileBuffer(path, LocationKind.IFILE);
            sourceBuffer.revert(pm);
          }
          finally
          {
            manager.disconnect(path, LocationKind.IFILE, pm);
          }
        }
        catch (Exception ex)
        {
          LOGGER.error("Failed to revert refactoring source file back to it's initial state.", ex);
        }
      }
    }.syncExec();
  }

  private void storeContentInDestinationFile(String newContent, IProgressMonitor pm) throws CoreException
  {
    ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
    IPath path = destinationFile.getFullPath();
    // Connect, commit and disconnect each take one of the three work units begun in commit.
    manager.connect(path, LocationKind.IFILE, MonitorUtil.newSub(pm, 1));
    try
    {
      ITextFileBuffer destinationBuffer = manager.getTextFileBuffer(path, LocationKind.IFILE);
      IDocument destinationDocument = destinationBuffer.getDocument();
      destinationDocument.set(newContent);
      // The buffer is committed with overwrite set to true.
      destinationBuffer.commit(MonitorUtil.newSub(pm, 1), true);
    }
    finally
    {
      manager.disconnect(path, LocationKind.IFILE, MonitorUtil.newSub(pm, 1));
    }
  }

  @Override
  public IFile getFile()
  {
    // Returns the destination, not the source passed to the base constructor; code that needs the
    // source uses super.getFile().
    return destinationFile;
  }
}
