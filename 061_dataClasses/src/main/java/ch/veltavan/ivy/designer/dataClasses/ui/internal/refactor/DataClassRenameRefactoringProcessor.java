/*
 * Renames a data class, and may move it to another namespace, as one composite Eclipse change. The
 * change creates the target folder if it is needed, copies the class file under its new name and
 * rewrites the declared name in the copy. It then deletes the original file and, when the base
 * class asks for it, rewrites references in process files and in other data classes. Process files
 * that still reference the old name are found by a regex search over `*.p.json` files in this
 * project and the projects that depend on it.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor;

import ch.veltavan.checking.FormatChecker;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmRenameRefactoringProcessor;
import ch.veltavan.ivy.designer.refactor.restricted.RefactorUtil;
import ch.veltavan.ivy.designer.refactor.restricted.change.CreateFolderChange;
import ch.veltavan.ivy.designer.refactor.restricted.change.UpdateDataclassFieldTypeChange;
import ch.veltavan.ivy.designer.refactor.restricted.change.UpdateDataclassNameChange;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.IBrokenReference;
import ch.veltavan.ivy.reference.base.IReference;
import ch.veltavan.ivy.reference.base.ReferenceException;
import ch.veltavan.ivy.reference.base.ReferenceFactory;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;
import ch.veltavan.util.IvyRuntimeException;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.internal.corext.refactoring.changes.CopyResourceChange;
import org.eclipse.jdt.internal.corext.refactoring.reorg.INewNameQuery;
import org.eclipse.jdt.internal.ui.refactoring.reorg.NewNameQueries;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.resource.DeleteResourceChange;

public class DataClassRenameRefactoringProcessor extends AbstractRdmRenameRefactoringProcessor<IDataClass>
{
  public DataClassRenameRefactoringProcessor(IDataClass rdmToRename)
  {
    super(rdmToRename, rdmToRename.getSimpleName(), rdmToRename.getNamespace(), rdmToRename.getName());
  }

  @Override
  public Set<IBrokenReference> searchBrokenReferences()
  {
    // The base class finds the broken references, and this step adds the process files found by
    // the regex search to them, labelled as "renamed".
    Set<IBrokenReference> brokenRefs = super.searchBrokenReferences();
    BrokenReferenceConverter.convertToBrokenProcessReferences(brokenRefs, getBrokenProcessFiles(), "renamed");
    return brokenRefs;
  }

  private List<IFile> getBrokenProcessFiles()
  {
    // Uses the same pattern that later performs the replacement, so the files searched here match
    // the files that get rewritten.
    Pattern matcherPattern = UpdateDataClassReferenceInFileChange.createMatcherPattern(getOriginalFullyQualifiedName());
    return RefactorUtil.searchReferencesThroughDependentProjects(
            getResourceDataModel().project(), matcherPattern.toString(), "*.p.json", true);
  }
  
  @Override
  protected String getNewFullyQualifiedName()
  {
    // For example, namespace "com.acme" and name "Order" give "com.acme.Order".
    return getNewNamespace() + "." + getNewName();
  }

  @Override
  protected FormatChecker getNamespaceChecker()
  {
    return CommonFormats.DATACLASS_NAMESPACE;
  }

  @Override
  protected FormatChecker getNameChecker()
  {
    return CommonFormats.DATACLASS_NAME;
  }

  @Override
  public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException
  {
    // Imposes no preconditions and always returns an OK status, while the finally block still
    // completes the monitor.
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
    // Four work units, one each for the folder, the copy, the delete and the reference updates.
    pm = MonitorUtil.begin(pm, "Create changes for data class rename", 4);
    try
    {
      String changeDescription = MessageFormat.format("Rename data class ''{0}'' to ''{1}''",
              getResourceDataModel().getName(), getNewFullyQualifiedName());
      CompositeChange allChanges = new CompositeChange(changeDescription);

      // The folder must exist before the copy into it runs, and the copy must come before the
      // delete so the original is still there to copy.
      addCreateDestinationChange(allChanges);
      pm.worked(1);

      addDataClassCopyChange(allChanges); 
      pm.worked(1);

      allChanges.add(new DeleteResourceChange(getResourceDataModel().getStorage().getFullPath(), true));
      pm.worked(1);

      addUpdateReferenceChanges(allChanges, MonitorUtil.newSub(pm, 1)); 

      return allChanges;
    }
    finally 
    {
      pm.done();
    }
  }

	private void addCreateDestinationChange(CompositeChange allChanges)
  {
		var destination = getDestinationFolder();
		// Within the same namespace the destination is the original folder, so no folder change is
		// added.
		if (noNamespaceChange())
		{
			return;
		}
		if (!destination.exists())
		{
			allChanges.add(new CreateFolderChange(destination));
		}
  }

	private boolean noNamespaceChange()
  {
	  return getOriginalNamespace().equals(getNewNamespace());
  }

	private IFolder getDestinationFolder()
  {
		// Maps the namespace to a path under "dataclasses" in the same project, so "com.acme"
		// becomes "dataclasses/com/acme".
		var destinationFolder = "dataclasses/" + getNewNamespace().replace('.', '/');
	 return getResourceDataModel().getStorage().getProject().getFolder(destinationFolder);
  }

	private IFile getDestinationFile()
	{
		var newResourceName = DataClassFileExtensions.addDataClassFileExtension(getNewName());
		return getDestinationFolder().getFile(newResourceName);
	}

	private void addDataClassCopyChange(CompositeChange allChanges)
  {
		var dataclassChange = new CompositeChange("Copy and update data class");
		
  	var destinationFolder = getDestinationFolder();
		var sourceFile = (IFile) getResourceDataModel().getResource();
	 	var destinationFile = getDestinationFile();
	 	// A static query always answers with the new file name, so the copy is created already
	 	// renamed and no prompt is shown.
	 	INewNameQuery nameQuery = new NewNameQueries().createStaticQuery(destinationFile.getName());
		dataclassChange.add(new CopyResourceChange(sourceFile, destinationFolder, nameQuery));
		
    // The copied file still declares the old fully qualified name, so it is rewritten to the new
    // one.
    dataclassChange.add(new UpdateDataclassNameChange(destinationFile, getOriginalFullyQualifiedName(),
    				getNewFullyQualifiedName(), true));
   
    allChanges.add(dataclassChange);
  }

  private void addUpdateReferenceChanges(CompositeChange allChanges, IProgressMonitor monitor)
  {
    if (!shouldUpdateReference())
    {
      return;
    }

    // The first of three units is marked done at once, and the process and data class updates each
    // get one of the other two.
    monitor = MonitorUtil.begin(monitor, "Creating update changes", 3);
    monitor.worked(1);
    addProcessReferenceUpdates(allChanges, MonitorUtil.newQuietSub(monitor, 1));
    addDataclassReferenceUpdates(allChanges, MonitorUtil.newQuietSub(monitor, 1));
  }

  private void addProcessReferenceUpdates(CompositeChange allChanges, IProgressMonitor monitor)
  {
    SubMonitor subMonitor = MonitorUtil.begin(monitor, "Creating process reference updates", 2);
    var processUpdates = new CompositeChange("Update process references");
    List<IFile> referencingModFiles = getBrokenProcessFiles();
    subMonitor.worked(1);
    // After the search, one unit is counted for each file found.
    subMonitor.setWorkRemaining(referencingModFiles.size());
    
    for (IFile modFile : referencingModFiles)
    {
    	processUpdates.add(new UpdateDataClassReferenceInFileChange(modFile,
    			getOriginalFullyQualifiedName(), getNewFullyQualifiedName()));
      subMonitor.worked(1);
    }
    
    // An empty group is left out so the preview shows no empty node.
    if (processUpdates.getChildren().length > 0)
    {
      allChanges.add(processUpdates);
    }
  }

  private void addDataclassReferenceUpdates(CompositeChange allChanges, IProgressMonitor monitor)
  {
    var sub = MonitorUtil.begin(monitor, "Creating data class reference updates", 6);
    var dataclassUpdates = new CompositeChange("Update data class field references");
   
    // A set, because the same referencing resource can come back from several of the four queries
    // and must get only one change.
    HashSet<IReference> todo = new HashSet<>();
    try
    {
    	var refactoredDataclassRef = ReferenceFactory.createReference(getResourceDataModel());
			todo.addAll(refactoredDataclassRef.getReferences(false, ReferenceKind.DATA_CLASS));
			todo.addAll(refactoredDataclassRef.getReferences(false, ReferenceKind.USER_DIALOG_DATA));

			todo.addAll(refactoredDataclassRef.getReferences(true, ReferenceKind.DATA_CLASS));
			todo.addAll(refactoredDataclassRef.getReferences(true, ReferenceKind.USER_DIALOG_DATA));

	   // The renamed class can show up among its own references, and its file is already handled
	   // by the copy and delete, so it is dropped.
	   todo.remove(refactoredDataclassRef);
    }
    catch(ReferenceException ex)
    {
    	// Wraps the checked exception in an unchecked one, which aborts the change creation.
    	throw new IvyRuntimeException(ex);
    }

    sub.setWorkRemaining(todo.size());
    for(var ref : todo)
    {
      // Each reference's resource is assumed to be a file, since the cast fails otherwise.
      dataclassUpdates.add(new UpdateDataclassFieldTypeChange((IFile)ref.getResource(), 
      		getOriginalFullyQualifiedName(), getNewFullyQualifiedName()));
      sub.worked(1);
    }
    if(dataclassUpdates.getChildren().length > 0)
    {
      allChanges.add(dataclassUpdates);
    }
  }
}
