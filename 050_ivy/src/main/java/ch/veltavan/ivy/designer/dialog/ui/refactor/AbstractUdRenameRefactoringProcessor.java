package ch.veltavan.ivy.designer.dialog.ui.refactor;

import ch.veltavan.checking.FormatChecker;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.process.ui.restricted.refactor.ProcessUpdateChange;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmRenameRefactoringProcessor;
import ch.veltavan.ivy.designer.refactor.restricted.RefactorUtil;
import ch.veltavan.ivy.designer.refactor.restricted.ValidateEditChecker;
import ch.veltavan.ivy.designer.refactor.restricted.change.SearchReplaceTextFileChange;
import ch.veltavan.ivy.designer.refactor.restricted.change.UpdateDataclassNameChange;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.reference.base.IReference;
import ch.veltavan.ivy.reference.base.ReferenceException;
import ch.veltavan.ivy.reference.base.ReferenceFactory;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ClassUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.ResourceChangeChecker;
import org.eclipse.ltk.core.refactoring.resource.RenameResourceChange;
import org.eclipse.ltk.internal.core.refactoring.resource.MoveRenameResourceProcessor;
import org.eclipse.swt.widgets.Shell;

/**
 * Refactoring for user dialog renames<br>
 * 
 * <ul>
 * <li>Search and replace of user dialog calls in referencing processes</li>
 * <li>Update of the data class name</li>
 * <li>Update of the user dialog process</li>
 * <li>Rename of the user dialog resources prefixed with the dialog name</li>
 * <li>Rename of the user dialog folder (package rename)</li>
 * </ul>
 */
@SuppressWarnings("restriction")
public abstract class AbstractUdRenameRefactoringProcessor<T extends IProjectUserDialog>
        extends AbstractRdmRenameRefactoringProcessor<T> {

  /**
   * @param resourceDataModel
   * @param originalName
   *          Simple name of the RDM
   * @param originalNamespace
   *          Namespace of the RDM
   * @param originalFullyQualifiedName
   *          The full qualified id of the RDM
   */
  public AbstractUdRenameRefactoringProcessor(T resourceDataModel, String originalName, String originalNamespace,
          String originalFullyQualifiedName) {
    super(resourceDataModel, originalName, originalNamespace, originalFullyQualifiedName);
  }

  /**
   * @return Full qualified name of the new renamed RDM
   */
  public String getNewFullyQualifiedName() {
    // For example, namespace "a.b" and name "Foo" give "a.b.Foo". This value feeds the existence
    // check and the new data class name.
    return getNewNamespace() + ClassUtils.PACKAGE_SEPARATOR + getNewName();
  }

  @Override
  protected FormatChecker getNamespaceChecker() {
    return CommonFormats.USERDIALOG_NAMESPACE;
  }

  @Override
  protected FormatChecker getNameChecker() {
    return CommonFormats.USERDIALOG_NAME;
  }

  /**
   * Checks the initial conditions of the package rename processor.
   * 
   * @param pm
   *          ProgressMonitor
   */
  @Override
  public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException,
          OperationCanceledException {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    try {
      RefactoringStatus status = new RefactoringStatus();
      status.merge(getPackageRenameProcessor().checkInitialConditions(pm));
      return status;
    } finally {
      pm.done();
    }
  }

  /**
   * Returns set up model refactoring processor delegating to the java package
   * rename.
   * 
   * @return model refactoring processor delegating to the java package rename
   * @throws JavaModelException 
   */
  protected abstract MoveRenameResourceProcessor getPackageRenameProcessor() throws JavaModelException;

  @Override
  public RefactoringStatus setNamespaceAndName(String newNamespace, String newName) {
    RefactoringStatus status = super.setNamespaceAndName(newNamespace, newName);

    // The package processor is updated only when the superclass accepted the name. Otherwise it
    // keeps its earlier destination and name.
    if (status.isOK()) {
      // Updates destination and name if new name or namespace is ok

      // Necessary for java package: we need whole new name with path in order
      // to rename
      try {
        MoveRenameResourceProcessor processor = getPackageRenameProcessor();

        // The package processor wants the full target folder, not just a name. Namespace "a.b"
        // becomes the destination src_hd/a/b.
        IFolder srcHd = getResourceDataModel().getResource().getProject().getFolder("src_hd");
        String newPath = newNamespace.replace(".", "/");
        processor.setDestination(srcHd.getFolder(newPath));
        processor.setNewResourceName(newName);
      } catch (JavaModelException ex) {
        // A failure here is reported as an error in the returned status rather than thrown to the
        // caller.
        status.addError("Could not set the name and namespace: " + ex.getMessage());
      }
    }

    return status;
  }

  @Override
  public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context)
          throws CoreException, OperationCanceledException {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    try {
      return doCheckFinalConditions(pm, context);
    } finally {
      pm.done();
    }
  }

  /**
   * @see RefactoringProcessor#checkFinalConditions(IProgressMonitor,
   *      CheckConditionsContext)
   */
  protected RefactoringStatus doCheckFinalConditions(IProgressMonitor pm, CheckConditionsContext context) throws CoreException {
    RefactoringStatus status = new RefactoringStatus();

    // A fatal error from the existence check is merged, but the remaining checks still run and add
    // their results.
    status.merge(checkTargetDialogIdAlreadyExists());

    // The flag is set before the package processor's own final check, so that check sees the
    // current choice.
    getPackageRenameProcessor().setUpdateReferences(shouldUpdateReference());
    status.merge(getPackageRenameProcessor().checkFinalConditions(pm, context));

    // Every file inside the dialog folder, except those under ".svn" folders, must be changeable
    // and editable.
    Set<IFile> dialogFiles = UserDialogRefactoringUtil.getFilesWithin(getResourceDataModel());
    IFile[] files = dialogFiles.toArray(new IFile[dialogFiles.size()]);
    status.merge(ResourceChangeChecker.checkFilesToBeChanged(files, pm));

    // Edit enabled check
    Shell shell = EclipseUiUtil.getActiveWorkbenchShell();
    status.merge(ValidateEditChecker.checkFilesCanBeEdited(files, shell, MonitorUtil.newSub(pm, 1)));

    return status;
  }

  /**
   * Verifies that the new name is not use for an other 'userDialog'
   * 
   * @return status with a fatal error if the dialog already exists
   * @throws CoreException
   */
  private RefactoringStatus checkTargetDialogIdAlreadyExists() throws CoreException {
    RefactoringStatus status = new RefactoringStatus();

    IIvyProject project = IvyProjectNavigationUtil.getIvyProject(getResourceDataModel());
    try {
      IUserDialog existingUserDialog =
              IProjectUserDialogManager.of(project.project()).findUserDialog(getNewFullyQualifiedName());
      if (existingUserDialog != null) {
        status.addFatalError(getNewFullyQualifiedName() + " already exists in this project.");
      }
    } catch (ResourceDataModelException ex) {
      throw EclipseUtil.createCoreException("failed to resolve UserDialogManager", ex);
    }

    return status;
  }

  @Override
  public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    pm.beginTask("Create changes for User Dialog Rename", 1);

    try {
      IProgressMonitor subMonitor = MonitorUtil.newSub(pm, 10);
      return doCreateChange(subMonitor);
    } finally {
      pm.done();
    }
  }

  private CompositeChange doCreateChange(IProgressMonitor subMonitor) throws CoreException {
    CompositeChange fullChange = new CompositeChange("User Dialog Namespace Rename");

    // Order matters. Reference and file edits and the prefix renames address resources at their
    // current paths inside the dialog folder. The package rename moves that folder, so it is added
    // last.
    boolean actualUpdateRef = shouldUpdateReference();
    if (actualUpdateRef) {
      fullChange.add(createUpdateReferenceChanges());
    }

    CompositeChange updateRdChanges = new CompositeChange("Update User Dialog files");
    updateRdChanges.add(createDataClassUpdateChange());
    updateRdChanges.add(createProcessUpdateChange());
    fullChange.add(updateRdChanges);

    // Only direct members of the dialog folder whose names start with the original name are
    // renamed. This happens in place, before the folder move.
    Set<IResource> dialogResourceToRename = getFilesWithinDialogWithDialogIdPrefix();
    fullChange.add(createRenameResourceChanges(dialogResourceToRename, subMonitor));
    fullChange.add(getPackageRenameProcessor().createChange(subMonitor));
    return fullChange;
  }

  protected CompositeChange createUpdateReferenceChanges() {
    CompositeChange change = new CompositeChange("Update User Dialog references");
    createDialogCallUpdateChanges(change);
    return change;
  }

  private void createDialogCallUpdateChanges(CompositeChange change) {
    Project project = getResourceDataModel().project();
    // Process files across dependent projects are found by the encoded original id. The id is
    // quoted only if it holds whitespace, quotes, brackets or '#'.
    List<IFile> processFiles =
            RefactorUtil.searchReferencesThroughDependentProjects(project,
                    CommandWriter.encodeStringToken(getOriginalFullyQualifiedName(), true, true),
                    "*.p.json", false);
    // The dialog's own process gets its call signature and data class name replaced in
    // createProcessUpdateChange. Editing it here as well would apply the same replacement twice.
    processFiles.remove(getResourceDataModel().getProcess().getResource()); // do not update the data class process

    // When nothing references the dialog, no "Update Call Elements" group is added.
    if (!processFiles.isEmpty()) {
      // call element renaming
      CompositeChange callChanges = new CompositeChange("Update Call Elements");

      for (IFile modFile : processFiles) {
        SearchReplaceTextFileChange callChange =
                new SearchReplaceTextFileChange("Update User Dialog calls in '" + modFile.getName() + "'", modFile);
        callChange.addSearchReplacePair(getOriginalDialogCallStepSignature(), getNewDialogCallStepSignature());

        callChanges.add(callChange);
      }

      change.add(callChanges);
    }
  }

  /**
   * @return dialog call signature of the original user dialog.
   */
  protected abstract String getOriginalDialogCallStepSignature();

  /**
   * @return dialog call signature of the renamed user dialog.
   */
  protected abstract String getNewDialogCallStepSignature();

  @Override
  protected boolean shouldExcludeBrokenReference(IReference brokenReference) throws ResourceDataModelException {
    try {
      // A broken reference is excluded when it is one of this dialog's own references.
      // ReferenceException is rethrown unchecked because the signature allows only
      // ResourceDataModelException.
      return ReferenceFactory.createReference(getResourceDataModel()).getReferences(false).contains(brokenReference);
    } catch (ReferenceException ex) {
      throw new IllegalStateException("Could not get reference of user dialog", ex);
    }
  }

  /**
   * Creates change for the dataclass name update
   * 
   * @return the data class update change
   */
  private Change createDataClassUpdateChange() {
    IFile dataclassResource = (IFile) getResourceDataModel().getDataClass().getResource();

    // For example, "a.b.Foo" renamed to "c.Bar" turns the data class "a.b.Foo.FooData" into
    // "c.Bar.BarData".
    return new UpdateDataclassNameChange(dataclassResource,
            UserDialogRefactoringUtil.getDataclassName(getOriginalFullyQualifiedName()),
            UserDialogRefactoringUtil.getDataclassName(getNewFullyQualifiedName()), true);
  }

  /**
   * Creates the change that updates the user dialog process
   * 
   * @return the process change, or null if the dialog has no process
   */
  protected ProcessUpdateChange createProcessUpdateChange() {
    IProjectUserDialog userDialog = getResourceDataModel();
    IProcess process = userDialog.getProcess();
    // A dialog without a process yields null instead of a change.
    if (process == null) {
      return null;
    }
    ProcessUpdateChange processChange = new ProcessUpdateChange("Update User Dialog Process", (IFile) process.getResource());
    processChange.addSearchReplacePair(getOriginalDialogCallStepSignature(), getNewDialogCallStepSignature());

    // replace the data class name
    String oldDataClassName = UserDialogRefactoringUtil.getDataclassName(getOriginalFullyQualifiedName());
    String newDataClassName = UserDialogRefactoringUtil.getDataclassName(getNewFullyQualifiedName());
    processChange.addSearchReplacePair(oldDataClassName, newDataClassName);

    return processChange;
  }

  private Set<IResource> getFilesWithinDialogWithDialogIdPrefix() throws CoreException {
    IFolder dialogFolder = (IFolder) getResourceDataModel().getResource();

    Set<IResource> dialogResourceToRename = new HashSet<IResource>();
    for (IResource dialogResource : dialogFolder.members()) {
      // This is a plain prefix test. For original name "Foo", both "Foo.rddescriptor" and
      // "FooBar.xhtml" match, and subfolders with such names match too.
      if (dialogResource.getName().startsWith(getOriginalName())) {
        dialogResourceToRename.add(dialogResource);
      }
    }
    return dialogResourceToRename;
  }

  /**
   * Creates the resource changes for the dialog resources whose names start
   * with the original dialog name.
   */
  protected Change createRenameResourceChanges(Set<IResource> resources, IProgressMonitor subMonitor) throws CoreException {

    CompositeChange change = new CompositeChange("Rename User Dialog resources");
    for (IResource file : resources) {
      // Only the prefix is swapped; the rest of the name is kept. With original "Foo" and new
      // "Bar", "FooProcess.p.json" becomes "BarProcess.p.json". Every resource passed in must
      // start with the original name.
      String newName = getNewName() + file.getName().substring(getOriginalName().length());
      change.add(new RenameResourceChange(file.getFullPath(), newName));
    }
    return change;
  }

}
