/*
 * Renames a case map by building workspace changes that copy its file into the new namespace
 * folder under "processes" with the new name, and then delete the original. The constructor seeds
 * the base processor with the case map's current simple name, namespace and fully qualified name.
 * The new name and namespace come from the base class and are checked with the process name and
 * namespace formats. createChange puts an optional folder creation, the copy and the delete into
 * one composite change, in that order. This way the destination folder exists before the copy
 * runs, and the source is removed only after the copy step.
 */
package ch.veltavan.ivy.designer.casemap.ui.refactor;

import ch.veltavan.checking.FormatChecker;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmRenameRefactoringProcessor;
import ch.veltavan.ivy.designer.refactor.restricted.change.CreateFolderChange;

import java.text.MessageFormat;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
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

public class CaseMapRenameRefactoringProcessor extends AbstractRdmRenameRefactoringProcessor<ICaseMap>
{
  public CaseMapRenameRefactoringProcessor(ICaseMap caseMapToRename)
  {
    super(caseMapToRename,
            caseMapToRename.getFilename().getSimpleName(),
            caseMapToRename.getFilename().getNamespace(),
            caseMapToRename.getFilename().getFullyQualifiedName());
  }
  
  /**
   * Joins the new namespace and name with a slash, or returns the bare name when the namespace is
   * empty: "sales/orders" and "Invoice" give "sales/orders/Invoice", while "" and "Invoice" give
   * "Invoice". Here it is used only for the change description.
   */
  protected String getNewFullyQualifiedName()
  {
    if (StringUtils.isEmpty(getNewNamespace()))
    {
      return getNewName();
    }
    return getNewNamespace() + "/" + getNewName();    
  }
  
  @Override
  protected FormatChecker getNamespaceChecker()
  {
    return CommonFormats.PROCESS_NAMESPACE;
  }
  
  @Override
  protected FormatChecker getNameChecker()
  {
    return CommonFormats.PROCESS_NAME;
  }
  
  /**
   * No preconditions are examined, so the status is always OK; the finally block still marks the
   * monitor done.
   */
  @Override
  public RefactoringStatus checkInitialConditions(IProgressMonitor pm) 
  {
    try
    {
      return new RefactoringStatus();
    }
    finally
    {
      MonitorUtil.ensureDone(pm);
    }
  }
    
  @Override
  public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException
  {
    // The monitor is set up for three units of work and is closed in the finally block, even when
    // building a change fails.
    var monitor = MonitorUtil.begin(pm, "Create changes for case map rename", 3);
    try
    {
      var changeDescription = MessageFormat.format("Rename case map ''{0}'' to ''{1}''",
              getResourceDataModel().getFilename(),
              getNewFullyQualifiedName());
      var allChanges = new CompositeChange(changeDescription);
      // The folder creation must come first in the composite so that the later copy has an
      // existing target folder.
      Optional<Change> createDestinationChange = buildCreateDestinationChange();
      if (createDestinationChange.isPresent())
      {
        allChanges.add(createDestinationChange.get());
      }
      monitor.worked(1);
      allChanges.add(buildCopyChange());
      monitor.worked(1);
      allChanges.add(buildDeleteChange());
      return allChanges;
    }
    finally
    {
      monitor.done();
    }
  }
  
  /**
   * Yields a change only when the destination folder is missing, so an existing folder is never
   * recreated.
   */
  private Optional<Change> buildCreateDestinationChange()
  {
    IFolder destination = getDestinationFolder();
    if (!destination.exists())
    {
      return Optional.of(new CreateFolderChange(destination));
    }
    return Optional.empty();
  }
  
  private IFolder getDestinationFolder()
  {
    // The namespace is taken relative to the project's "processes" folder, so namespace "sales"
    // resolves to "processes/sales".
    var destinationFolder = "processes/" + getNewNamespace();
    return getResourceDataModel().getStorage().getProject().getFolder(destinationFolder);
  }

  private CompositeChange buildCopyChange()
  {
    var changes = new CompositeChange("Copy and update case map");
    // The cast requires the case map's resource to be a file.
    var sourceFile = (IFile) getResourceDataModel().getResource();
    // A static query answers the copy's new-name request with the destination file name, such as
    // "Invoice.icm", so no prompt is shown.
    INewNameQuery nameQuery = new NewNameQueries().createStaticQuery(getDestinationFile().getName());
    changes.add(new CopyResourceChange(sourceFile, getDestinationFolder(), nameQuery));
    return changes;
  }

  private IFile getDestinationFile()
  {
    return getDestinationFolder().getFile(getNewName() + ".icm");
  }

  private DeleteResourceChange buildDeleteChange()
  {
    // Deletes the original at its storage path; the true flag lets the delete proceed even if the
    // resource is out of sync with the file system.
    return new DeleteResourceChange(getResourceDataModel().getStorage().getFullPath(), true);
  }
}
