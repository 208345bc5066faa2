/*
 * Moves a resource data model to another project by delegating the actual move to a JDT
 * JavaMoveProcessor, which is built from the subclass's moved resources and Java elements. The
 * calls must come in order: checkInitialConditions creates that processor, setDestination stores
 * the target project and configures the processor, and only then can checkFinalConditions and
 * createChange run, since both call the processor. The change it creates first creates any missing
 * destination folder and then applies the Java move. Subclasses also get helpers that collect
 * references the move would break and compute the projects that lose sight of the moved item.
 */
package ch.veltavan.ivy.designer.refactor.restricted;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.designer.refactor.restricted.change.CreateFolderChange;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.BrokenReference;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.IBrokenReference;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.IMoveSupport;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.override.restricted.IOverrideDefinitions;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectUtil;
import ch.veltavan.ivy.reference.base.IReference;
import ch.veltavan.ivy.reference.base.ReferenceException;
import ch.veltavan.ivy.reference.base.ReferenceFormatUtil;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.refactoring.reorg.IReorgPolicy;
import org.eclipse.jdt.internal.corext.refactoring.reorg.JavaMoveProcessor;
import org.eclipse.jdt.internal.corext.refactoring.reorg.ReorgDestinationFactory;
import org.eclipse.jdt.internal.corext.refactoring.reorg.ReorgPolicyFactory;
import org.eclipse.jdt.internal.ui.refactoring.reorg.CreateTargetQueries;
import org.eclipse.jdt.internal.ui.refactoring.reorg.ReorgQueries;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.MoveProcessor;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.ResourceChangeChecker;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;
import org.eclipse.swt.widgets.Shell;

/**
 * Generic RefactoringProcessor for moveable resources, that are tracable through RDMs and Java source code
 *
 * @see RefactoringProcessor
 */
public abstract class AbstractRdmMoveRefactoringProcessor<T extends IResourceDataModel> extends MoveProcessor
        implements IMoveSupport {
  private static final Logger LOGGER = Logger.getPackageLogger(AbstractRdmMoveRefactoringProcessor.class);

  /**
   * The single element being moved; isApplicable answers false only when it is null.
   */
  private final T fResourceDataModel;
  /**
   * Created only by checkInitialConditions, and only when the move policy can enable; while it is
   * null, checkDestination reports a fatal error.
   */
  private JavaMoveProcessor fJavaMoveProcessor;
  /**
   * Null until setDestination is called; createChange throws a CoreException while it is still
   * null.
   */
  private IProject fDestinationProject;
  /**
   * Used only to build the wizard page messages.
   */
  private final String fSourceFullyQualifiedName;

  public AbstractRdmMoveRefactoringProcessor(T resourceDataModel, String sourceFullyQualifiedName) {
    this.fResourceDataModel = resourceDataModel;
    this.fSourceFullyQualifiedName = sourceFullyQualifiedName;
  }

  @Override
  public Object[] getElements() {
    return new Object[] { fResourceDataModel };
  }

  @Override
  public String getIdentifier() {
    return getClass().getName();
  }

  @Override
  public String getProcessorName() {
    return "Move " + getDataModelKindName();
  }

  /**
   * Looks up the model's provider on every call; the returned name is used in every user-facing
   * title and message.
   */
  private String getDataModelKindName() {
    return IResourceDataModelProviderManager.instance().getResourceDataModelProvider(fResourceDataModel).
            getResourceDataModelName();
  }

  @Override
  public boolean isApplicable() throws CoreException {
    if (fResourceDataModel != null) {
      return true;
    }
    return false;
  }

  @Override
  public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    RefactoringStatus status = new RefactoringStatus();
    try {
      IJavaElement[] refactorable = getMovedJavaElements();
      IResource[] resources = getMovedResources();
      // The policy covers both the plain resources and the Java elements, so the Java processor
      // moves them together; if it cannot enable, an error status is returned and no processor is
      // created.
      IReorgPolicy.IMovePolicy policy = ReorgPolicyFactory.createMovePolicy(resources, refactorable);
      if (policy.canEnable()) {
        fJavaMoveProcessor = new JavaMoveProcessor(policy);
        status.merge(fJavaMoveProcessor.checkInitialConditions(pm));
      } else {
        status.merge(RefactoringStatus.createErrorStatus("Refactoring policy can not handle refactoring resource!"));
      }
      return status;
    } finally {
      pm.done();
    }
  }

  protected abstract IResource[] getMovedResources();

  @Override
  public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context) throws CoreException, OperationCanceledException {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    // For a file resource, one sub-monitor goes to the resource change check and one to the edit
    // check.
    pm.beginTask("Cheching final conditions...", 2);
    try {
      RefactoringStatus status = new RefactoringStatus();
      // Re-runs the destination setup on the Java processor, so the destination currently stored
      // is applied again before the final checks.
      status.merge(checkDestination());
      // Only a single file is checked for pending changes and editability; folders skip these
      // checks.
      if (getResource().getType() == IResource.FILE) {
        IFile[] files = { (IFile) getResource() };
        status.merge(ResourceChangeChecker.checkFilesToBeChanged(files, MonitorUtil.newSub(pm, 1)));
        Shell shell = EclipseUiUtil.getActiveWorkbenchShell();
        status.merge(ValidateEditChecker.checkFilesCanBeEdited(files, shell, MonitorUtil.newSub(pm, 1)));
      }
      // Only a fatal error skips the Java checks; a plain error, such as an unset destination,
      // still lets them run.
      if (!status.hasFatalError()) {
        status.merge(fJavaMoveProcessor.checkFinalConditions(MonitorUtil.newSub(pm, 1), context));
      }
      return status;
    } finally {
      pm.done();
    }
  }

  protected IResource getResource() {
    return fResourceDataModel.getResource();
  }

  protected T getResourceDataModel() {
    return fResourceDataModel;
  }

  protected boolean isDependentOn(IProject dependentProjectCandidate,
          IProject project) {
    IIvyProject dependentIvyProject = IIvyProject.of(dependentProjectCandidate);
    IIvyProject startProject = IIvyProject.of(project);
    // True when both are the same project, or when the candidate appears in the set returned by
    // getAllDependentProjects of the second project.
    if (startProject.equals(dependentIvyProject) ||
            startProject.getAllDependentProjects().contains(dependentIvyProject)) {
      return true;
    }
    return false;
  }

  @Override
  public Change createChange(IProgressMonitor pm) throws CoreException,
          OperationCanceledException {
    if (fDestinationProject == null) {
      LOGGER.error("Could not create changes, when no destination project is selected yet!");
      throw new CoreException(EclipseUtil.createErrorStatus("Destination project is not selected for RD refactoring!", null));
    }
    pm = EclipseUtil.ensureProgressMonitor(pm);
    pm.beginTask("Create changes for " + getDataModelKindName() + " renaming", 1);
    try {
      // The folder creation is added before the Java move, so the composite change creates the
      // destination folder before the move is performed.
      CompositeChange change = new CompositeChange("Move " + getDataModelKindName() +
              " to project " + fDestinationProject.getName());
      createDestinationFolder(change);
      change.add(fJavaMoveProcessor.createChange(MonitorUtil.newSub(pm, 1)));
      return change;
    } finally {
      pm.done();
    }
  }

  private void createDestinationFolder(CompositeChange change) {
    // The subclass destination is adapted to IResource; if it does not exist yet, it is cast to
    // IFolder and a CreateFolderChange is queued for it.
    IResource destinationFolder = getDestinationFolderOrJavaElement().getAdapter(IResource.class);
    if (!destinationFolder.exists()) {
      change.add(new CreateFolderChange((IFolder) destinationFolder));
    }
  }

  @Override
  public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants sharedParticipants)
          throws CoreException {
    // No refactoring participants are contributed.
    return null;
  }

  protected abstract IJavaElement[] getMovedJavaElements();

  @Override
  public RefactoringStatus setDestination(IProject destinationProject) {
    // The project is stored even when the check that follows reports errors.
    fDestinationProject = destinationProject;
    return checkDestination();
  }

  protected RefactoringStatus checkDestination() {
    RefactoringStatus status = new RefactoringStatus();
    // The project checks run first; a missing destination therefore yields both their error and
    // the error added next.
    status.merge(checkDestinationProject());
    if (getDestinationProject() == null) {
      status.merge(RefactoringStatus.createErrorStatus("Destination project must be set"));
    } else if (fJavaMoveProcessor == null) {
      status.merge(RefactoringStatus.createFatalErrorStatus("Refactoring policy can not handle refactoring resource!"));
    } else {
      try {
        // The destination folder or Java element comes from the subclass; a JavaModelException
        // during setup is logged and turned into an error status instead of being thrown.
        fJavaMoveProcessor.setDestination(ReorgDestinationFactory.createDestination(getDestinationFolderOrJavaElement()));
        Shell shell = EclipseUiUtil.getShell();
        // The query objects are created from the current shell, so the processor can ask the user
        // about target creation and conflicts.
        fJavaMoveProcessor.setCreateTargetQueries(new CreateTargetQueries(shell));
        fJavaMoveProcessor.setReorgQueries(new ReorgQueries(shell));
      } catch (JavaModelException ex) {
        LOGGER.error("Error at setting up move refactoring!", ex);
        status.merge(RefactoringStatus.createErrorStatus("Setup of move operation failed, check error log"));
      }
    }
    return status;
  }

  /**
   * Subclasses return the folder or Java element in the destination project; when it does not
   * exist yet, it must adapt to an IFolder.
   */
  protected abstract IAdaptable getDestinationFolderOrJavaElement();

  @Override
  public IProject getSourceProject() {
    // Taken from the model's storage, whereas checkDestinationProject compares the destination
    // against the project of getResource().
    return fResourceDataModel.getStorage().getProject();
  }

  protected void addBrokenOverrideDefinitions(Set<IBrokenReference> warnings, List<IOverrideDefinitions> overrideDefinitions) {
    for (IOverrideDefinitions overrideDefinition : overrideDefinitions) {
      // In MessageFormat, a doubled quote prints as a single quote, so for a project named a the
      // message reads: From override definition in project 'a' to moved, followed by the kind name
      // in lower case.
      String message = "From override definition in project ''{0}'' to moved " + getDataModelKindName().toLowerCase();
      message = MessageFormat.format(message, overrideDefinition.project().name());
      IResource overrideConfigResource = overrideDefinition.getResource();
      // One warning is added per override definition, pointing at its configuration resource.
      warnings.add(new BrokenReference(message, overrideConfigResource));
    }
  }

  protected String formatReference(boolean referenced_by, IReference reference) {
    String msg;
    // True describes a reference into the moved item, false one going out from it; the
    // placeholders are filled with the kind, id and project of the reference.
    if (referenced_by) {
      msg = "From {0} ''{1}'' in project ''{2}'' to moved " + getDataModelKindName().toLowerCase();
    } else {
      msg = "To {0} ''{1}'' in project ''{2}'' from moved " + getDataModelKindName().toLowerCase();
    }
    return MessageFormat.format(msg, ReferenceFormatUtil.getHumanReadableReferenceKind(reference),
            ReferenceFormatUtil.getHumanReadableReferenceId(reference),
            ReferenceFormatUtil.getProjectName(reference));
  }

  @Override
  public String getWizardPageTitle(String pageId) {
    return getDataModelKindName() + " Move";
  }

  @Override
  public String getWizardPageOkMessage(String pageId) {
    // The input page message reads the destination project's name, so a destination must be set
    // before this page is shown; unknown page ids get a fallback text.
    if ("refactor.wizard.page.move.input".equals(pageId)) {
      return MessageFormat.format("Move ''{0}'' from project ''{1}'' to project ''{2}''",
              fSourceFullyQualifiedName, getResource().getProject().getName(), fDestinationProject.getName());
    }
    if ("refactor.wizard.page.broken.references".equals(pageId)) {
      return MessageFormat.format("Moving the {0} ''{1}'' will break the following references",
              getDataModelKindName().toLowerCase(), fSourceFullyQualifiedName);
    }
    return "Unkown page id " + pageId;
  }

  @Override
  public boolean wizardCancelInvoked() {
    // Cancel and finish need no extra work and always let the wizard proceed.
    return true;
  }

  @Override
  public boolean wizardFinishInvoked() {
    return true;
  }

  protected RefactoringStatus checkDestinationProject() {
    // The checks run in order: unset, same project as the source, then not a valid Ivy project;
    // only the first failure is returned.
    if (getDestinationProject() == null) {
      return RefactoringStatus.createErrorStatus("No destination project");
    }
    if (getResource().getProject().equals(getDestinationProject())) {
      return RefactoringStatus.createErrorStatus("Destination project is identical with the original project");
    }
    if (!IvyProjectUtil.isValidIvyProject(getDestinationProject())) {
      return RefactoringStatus.createErrorStatus("Destination project is not a valid ivy project");
    }
    return new RefactoringStatus();
  }

  protected IProject getDestinationProject() {
    return fDestinationProject;
  }

  protected void processReferenceEntries(Set<IBrokenReference> warnings, IReference reference,
          boolean referencedBy, IProject destinationProject, List<IReference> excludes) throws ReferenceException {
    // Copying into a LinkedHashSet drops duplicate references while keeping their order.
    Set<IReference> references = new LinkedHashSet<IReference>(reference.getReferences(referencedBy));
    for (IReference one : references) {
      // Project-kind references and explicitly excluded ones never produce a warning.
      if (ReferenceKind.PROJECT == one.getKind() || excludes.contains(one)) {
        continue;
      }
      IProject referenceProject = one.getResource().getProject();
      // For an incoming reference, it warns unless isDependentOn holds for the referencing project
      // against the destination; for an outgoing one, unless isDependentOn holds for the
      // destination against the referenced project.
      if ((referencedBy && !isDependentOn(referenceProject, destinationProject) ||
              (!referencedBy && !isDependentOn(destinationProject, referenceProject)))) {
        warnings.add(new BrokenReference(formatReference(referencedBy, one), one.getResource()));
      }
    }
  }

  protected Set<IIvyProject> computeBlindProjects(IIvyProject originalProject, IIvyProject destinationProject) {
    try {
      // Each project is added to its own dependent set; the destination set is cut down to the
      // projects shared with the original, and those are then removed. Example: original O with
      // {A,B}, destination D with {B} gives {O,A,B} and {D,B}, shared {B}, result {O,A}.
      Set<IIvyProject> dependentsOfOriginal = originalProject.getAllDependentProjects();
      dependentsOfOriginal.add(originalProject);
      Set<IIvyProject> dependentsOfDestination = destinationProject.getAllDependentProjects();
      dependentsOfDestination.add(destinationProject);
      dependentsOfDestination.retainAll(dependentsOfOriginal);
      dependentsOfOriginal.removeAll(dependentsOfDestination);
      return dependentsOfOriginal;
    } catch (PersistencyException ex) {
      // The checked PersistencyException is wrapped so that callers do not have to declare it.
      throw new IvyRuntimeException("Could not get dependent projects", ex);
    }
  }

  protected String getSourceFullyQualifiedName() {
    return fSourceFullyQualifiedName;
  }
}
