/*
 * Renames a process by copying its `.p.json` file to the new name and namespace folder and then
 * deleting the original, rather than moving it in place. `createChange` builds one composite
 * change whose children run in order: an optional folder creation, then the copy with its content
 * update and self-call rewrite, then deletion of the old file, then reference updates in other
 * process files and overrides. Html Dialog processes are refused in the initial condition check.
 * New names and namespaces are checked with the process format checkers.
 */
package ch.veltavan.ivy.designer.process.ui.internal.refactor;

import ch.veltavan.checking.FormatChecker;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.process.ui.restricted.refactor.ProcessUpdateChange;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmRenameRefactoringProcessor;
import ch.veltavan.ivy.designer.refactor.restricted.RefactorUtil;
import ch.veltavan.ivy.designer.refactor.restricted.change.CreateFolderChange;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.IBrokenReference;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.reference.base.IReference;
import ch.veltavan.ivy.reference.base.ReferenceException;
import ch.veltavan.ivy.reference.base.ReferenceFactory;
import ch.veltavan.util.IvyRuntimeException;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.internal.corext.refactoring.changes.CopyResourceChange;
import org.eclipse.jdt.internal.corext.refactoring.reorg.INewNameQuery;
import org.eclipse.jdt.internal.ui.refactoring.reorg.NewNameQueries;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.resource.DeleteResourceChange;

public class ProcessRenameRefactoringProcessor extends AbstractRdmRenameRefactoringProcessor<IProcess>
{

  public ProcessRenameRefactoringProcessor(IProcess processRdm)
  {
    // The base class receives the process's current name, namespace and path as the starting
    // values of the rename.
    super(processRdm, processRdm.getName(), processRdm.getNamespace(), processRdm.getPath());
  }

  @Override
  public RefactoringStatus checkInitialConditions(IProgressMonitor pm)
          throws CoreException, OperationCanceledException
  {
      try
      {
          // Html Dialog processes get an error status, which stops the refactoring. Every other
          // kind gets an empty status, meaning no problems.
          if (getResourceDataModel().getKind() == ProcessKind.HTML_DIALOG)
          {
              return RefactoringStatus.createErrorStatus("Renaming of a Html Dialog process is not permitted");
          }
          return new RefactoringStatus();
      }
      finally
      {
          // Placed in finally so the monitor is finished on both return paths.
          MonitorUtil.ensureDone(pm);
      }
  }

  @Override
  public Change createChange(IProgressMonitor pm) throws CoreException,
          OperationCanceledException
  {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    pm.beginTask("Create changes for process rename", 4);
    try
    {
      // The doubled single quotes in the pattern print as literal quotes. For example, path `a/B`,
      // new namespace `c` and new name `D` give "Rename Process 'a/B' to 'c/D'". With an unchanged
      // namespace the prefix is empty, so the result is "…to 'D'".
      String changeDescription = MessageFormat.format("Rename Process ''{0}'' to ''{1}{2}''", getResourceDataModel().getPath(), noNamespaceChange() ? "" : getNewNamespace() + "/", getNewName());
      CompositeChange allChanges = new CompositeChange(changeDescription);
      // Order matters because a CompositeChange performs its children in sequence. The folder must
      // exist before the copy, and the old file is deleted only after the copy has read it.
      addCreateDestinationChange(allChanges, MonitorUtil.newSub(pm, 1));
      addProcessCopyChange(allChanges, MonitorUtil.newSub(pm, 1));
      //old process
      allChanges.add(new DeleteResourceChange(getResourceDataModel().getStorage().getFullPath(), true));
      //update other elements
      addUpdateReferenceChanges(allChanges, MonitorUtil.newSub(pm, 1));

      return allChanges;
    }
    finally
    {
      pm.done();
    }
  }

  /**
   * Adds a folder creation only when the namespace changes and the target folder does not yet
   * exist. A rename within the same namespace adds nothing.
   */
  private void addCreateDestinationChange(CompositeChange allChanges, IProgressMonitor monitor)
  {
    try
    {
      IFolder destination = getDestinationFolder();
      if (noNamespaceChange())
      {
        return;
      }
      if (!destination.exists())
      {
        allChanges.add(new CreateFolderChange(destination));
      }
    }
    finally
    {
      MonitorUtil.ensureDone(monitor);
    }
  }

  private boolean noNamespaceChange()
  {
    return getOriginalNamespace().equals(getNewNamespace());
  }

  private IFolder getDestinationFolder()
  {
    // Resolved against the project of the process's storage. For example, namespace `a/b` gives
    // `processes/a/b`.
    String destinationFolder = "processes/"+getNewNamespace();
    return getResourceDataModel().getStorage().getProject().getFolder(destinationFolder);
  }

  private IFile getDestinationFile()
  {
    // New name `Foo` gives `Foo.p.json` inside the destination folder.
    return getDestinationFolder().getFile(getNewName()+".p.json");
  }

  /**
   * Groups call updates and override changes under one "Reference updates" node. The node is added
   * only when it has children, and the whole step is skipped when reference updating is turned
   * off.
   */
  private void addUpdateReferenceChanges(CompositeChange allChanges, IProgressMonitor pm) throws CoreException
  {
    try
    {
      if (!shouldUpdateReference())
      {
        return;
      }

      CompositeChange change = new CompositeChange("Reference updates");
      addSubAndTriggerCallUpdateChanges(change);
      addOverrideChanges(change, OverrideType.PROCESS);
      

      if (change.getChildren().length > 0)
      {
        allChanges.add(change);
      }
    }
    finally
    {
      MonitorUtil.ensureDone(pm);
    }
  }

  private void addSubAndTriggerCallUpdateChanges(CompositeChange mainChanges)
  {
    // With original name `a/B` the pattern is `"processCall" : "a/B:`. The trailing colon means
    // only call values that start with exactly that name and a colon match.
    String processCallPattern = MessageFormat.format("\"{0}\" : \"{1}:", "processCall",getOriginalFullyQualifiedName());

    List<IFile> processFiles = RefactorUtil.searchReferencesThroughDependentProjects(getResourceDataModel().project(), processCallPattern, "*.p.json", false);
    //Don't correct self references
    processFiles.remove(getResourceDataModel().getResource());

    // When no other file calls this process, no "Update Call Elements" node is added at all.
    if (processFiles.isEmpty())
    {
      return;
    }

    CompositeChange callChanges = new CompositeChange("Update Call Elements");
    for(IFile modFile : processFiles)
    {
      // Each calling file gets its own change that rewrites the old fully qualified name to the
      // new one.
      ProcessCallUpdateChange change = new ProcessCallUpdateChange(modFile, getOriginalFullyQualifiedName(), getNewFullyQualifiedName());
      callChanges.add(change);
    }
    mainChanges.add(callChanges);
  }

  private void addProcessCopyChange(CompositeChange allChanges, IProgressMonitor pm)
  {
    try
    {
        // Inside this node the copy comes first, then the update of the copied file, then the
        // optional rewrite of self calls, which all act on the destination file.
        CompositeChange processChange = new CompositeChange("Copy and update process");

        IFolder destinationFolder = getDestinationFolder();
        IFile sourceProcessFile = (IFile) getResourceDataModel().getResource();
        IFile destinationProcessFile = getDestinationFile();
        // A static query gives the copy the destination file name without asking the user.
        INewNameQuery nameQuery = new NewNameQueries().createStaticQuery(destinationProcessFile.getName());

        processChange.add(new CopyResourceChange(sourceProcessFile, destinationFolder, nameQuery));
        processChange.add(new ProcessUpdateChange("Update Process", sourceProcessFile, destinationProcessFile));

        // Self calls are rewritten on the copy here because the original file was removed from the
        // calling-files list and is deleted afterwards.
        if (hasSelfReferences())
        {
          processChange.add(new ProcessCallUpdateChange(destinationProcessFile, getOriginalFullyQualifiedName(), getNewFullyQualifiedName()));
        }

        allChanges.add(processChange);
    }
    finally
    {
      MonitorUtil.ensureDone(pm);
    }
  }

  /**
   * True when the process's own reference appears among the references it holds, for example a
   * process that calls itself. A null reference counts as no self reference, and a
   * ReferenceException is rethrown unchecked.
   */
  private boolean hasSelfReferences()
  {
    try
    {
      IReference processReference = ReferenceFactory.createReference(getResourceDataModel());
      if (processReference == null)
      {
        return false;
      }
      return processReference.getReferences(false, processReference.getKind()).contains(processReference);
    }
    catch (ReferenceException ex)
    {
      throw new IvyRuntimeException("Could not get references of process '"+getResourceDataModel().getName()+"'", ex);
    }
  }

  @Override
  protected String getNewFullyQualifiedName()
  {
    // An empty namespace gives just the name, avoiding a leading slash. Namespace `ns` with name
    // `Foo` gives `ns/Foo`.
    if ("".equals(getNewNamespace()))
    {
      return getNewName();
    }

    return getNewNamespace()+"/"+getNewName();
  }

  @Override
  public Set<IBrokenReference> searchBrokenReferences()
  {
    // Adds override definitions that still name the original fully qualified name to the inherited
    // broken references. Any failure is rethrown as an unchecked IvyRuntimeException.
    Set<IBrokenReference> brokenReferenceWarnings = super.searchBrokenReferences();
    try
    {
      addBrokenOverrideDefinitions(brokenReferenceWarnings, RefactorUtil.getBrokenOverrideDefinitions(getResourceDataModel().project(), getOriginalFullyQualifiedName(), OverrideType.PROCESS, null));

      return brokenReferenceWarnings;
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  @Override
  protected FormatChecker getNamespaceChecker()
  {
    // Handed to the base class as the format rule for the new namespace.
    return CommonFormats.PROCESS_NAMESPACE;
  }

  @Override
  protected FormatChecker getNameChecker()
  {
    // Handed to the base class as the format rule for the new name.
    return CommonFormats.PROCESS_NAME;
  }

}
