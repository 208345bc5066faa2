/*
 * Base for renaming a single resource data model. It holds the original name, namespace and fully
 * qualified name fixed at construction, and the new values the wizard sets through
 * setNamespaceAndName and setUpdateReferences. Subclasses supply the new fully qualified name and
 * the two format checkers, and build the actual change; they can reuse addOverrideChanges to
 * rewrite override definitions in the model's project and its dependent projects. Before the
 * change runs, checkFinalConditions checks that the model's file can be changed and edited.
 * searchBrokenReferences lists references from other resources that the rename breaks, with hooks
 * to filter and format each entry.
 */
package ch.veltavan.ivy.designer.refactor.restricted;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.checking.FormatChecker;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.designer.refactor.restricted.change.OverrideUpdateChange;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.BrokenReference;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.IBrokenReference;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.IRenameSupport;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.override.restricted.IOverrideDefinitions;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.reference.base.IReference;
import ch.veltavan.ivy.reference.base.ReferenceFactory;
import ch.veltavan.ivy.reference.base.ReferenceFormatUtil;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RenameProcessor;
import org.eclipse.ltk.core.refactoring.participants.ResourceChangeChecker;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public abstract class AbstractRdmRenameRefactoringProcessor<T extends IResourceDataModel>
        extends RenameProcessor implements IRenameSupport {

  /**
   * The model being renamed. isApplicable reports true only when it is non-null, and the kind
   * name, file checks and reference search all read from it.
   */
  private final T fRdmToRename;
  private final String fOriginalName;
  private final String fOriginalNamespace;
  /**
   * Key used to find entries in override definitions, and the value compared with the new fully
   * qualified name, both exactly and ignoring case.
   */
  private final String fOriginalFullyQualifiedName;
  /**
   * Overwritten by setNamespaceAndName even when validation fails, so only the returned status,
   * not this field, tells whether the input is usable.
   */
  private String fNewName;
  private String fNewNamespace;
  /**
   * Stays false until setUpdateReferences is called; subclasses read it through
   * shouldUpdateReference.
   */
  private boolean fUpdateReference;

  public AbstractRdmRenameRefactoringProcessor(T rdmToRename, String originalName, String originalNamespace,
          String originalFullyQualifiedName) {
    fRdmToRename = rdmToRename;
    fOriginalName = originalName;
    fOriginalNamespace = originalNamespace;
    fOriginalFullyQualifiedName = originalFullyQualifiedName;
    // Starting the new values equal to the originals makes getNewFullyQualifiedName yield the
    // original name until the wizard supplies input.
    fNewName = fOriginalName;
    fNewNamespace = fOriginalNamespace;
  }

  protected T getResourceDataModel() {
    return fRdmToRename;
  }

  @Override
  public Object[] getElements() {
    return new Object[] { fRdmToRename };
  }

  @Override
  public String getIdentifier() {
    return getClass().getName();
  }

  @Override
  public String getProcessorName() {
    return "Rename " + getDataModelKindName();
  }

  @Override
  public boolean isApplicable() throws CoreException {
    if (fRdmToRename != null) {
      return true;
    }
    return false;
  }

  @Override
  public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context)
          throws CoreException, OperationCanceledException {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    // Two units of work, one for each check; each check gets a sub-monitor of one unit.
    pm.beginTask("Check final conditions", 2);
    try {
      RefactoringStatus status = new RefactoringStatus();
      // Assumes the model's resource is a file; the cast fails for any other resource type.
      IFile file = (IFile) getResourceDataModel().getResource();
      status.merge(ResourceChangeChecker.checkFilesToBeChanged(new IFile[] { file}, //
              MonitorUtil.newSub(pm, 1)));
      // The active workbench shell is handed to the edit check as its UI context.
      Shell shell = EclipseUiUtil.getActiveWorkbenchShell();
      status.merge(ValidateEditChecker.checkFilesCanBeEdited(//
              new IFile[] { file}, shell, MonitorUtil.newSub(pm, 1)));
      return status;
    }
    finally {
      // Runs in finally so the monitor is closed even when a check throws.
      pm.done();
    }
  }

  @Override
  public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants sharedParticipants)
          throws CoreException {
    return null;
  }

  @Override
  public String getWizardPageTitle(String pageId) {
    return getDataModelKindName() + " Rename";
  }

  @Override
  public String getWizardPageOkMessage(String pageId) {
    return "Rename '" + getOriginalFullyQualifiedName() //
            + "' to '" + getNewFullyQualifiedName() + "'";
  }

  @Override
  public boolean wizardFinishInvoked() {
    return true;
  }

  @Override
  public boolean wizardCancelInvoked() {
    return true;
  }

  @Override
  public String getOriginalNamespace() {
    return fOriginalNamespace;
  }

  protected String getOriginalFullyQualifiedName() {
    return fOriginalFullyQualifiedName;
  }

  @Override
  public String getOriginalName() {
    return fOriginalName;
  }

  @Override
  public RefactoringStatus setNamespaceAndName(String newNamespace, String newName) {
    RefactoringStatus status = new RefactoringStatus();
    // Namespace and name are validated separately and both errors are merged, so the wizard can
    // show both problems at once.
    FormatCheckMessage message = getNamespaceChecker().getValidationMessage(newNamespace);
    if (message.isError()) {
      status.merge(RefactoringStatus.createErrorStatus("Namespace is invalid. " + message.toString()));
    }
    fNewNamespace = newNamespace;
    message = getNameChecker().getValidationMessage(newName);
    if (message.isError()) {
      status.merge(RefactoringStatus.createErrorStatus("Name is invalid. " + message.toString()));
    }
    fNewName = newName;
    // Rejects a new name that differs only in case. For example, original "a.Foo" and new "a.foo"
    // match ignoring case but not exactly, so the error gets the " (case insensitive)" suffix;
    // identical input gives the plain message.
    if (fOriginalFullyQualifiedName.equalsIgnoreCase(getNewFullyQualifiedName())) {
      String errorMsg = "New name or namespace must be different from old one";
      if (!fOriginalFullyQualifiedName.equals(getNewFullyQualifiedName())) {
        errorMsg += " (case insensitive)";
      }
      status.merge(RefactoringStatus.createErrorStatus(errorMsg));
    }
    return status;
  }

  protected abstract String getNewFullyQualifiedName();

  protected abstract FormatChecker getNamespaceChecker();

  protected abstract FormatChecker getNameChecker();

  @Override
  public RefactoringStatus setUpdateReferences(boolean doUpdateReferences) {
    fUpdateReference = doUpdateReferences;
    return new RefactoringStatus();
  }

  /**
   * The provider's model name feeds the processor name, the wizard title and each broken-reference
   * message.
   */
  private String getDataModelKindName() {
    return IResourceDataModelProviderManager.instance().getResourceDataModelProvider((fRdmToRename))
            .getResourceDataModelName();
  }

  protected String getNewNamespace() {
    return fNewNamespace;
  }

  protected String getNewName() {
    return fNewName;
  }

  protected boolean shouldUpdateReference() {
    return fUpdateReference;
  }

  /**
   * Gathers the override definition files of the model's project and all its dependent projects
   * that contain the original fully qualified name for the given type. It adds one
   * OverrideUpdateChange per file, grouped under a single "Update Overrides" child of the given
   * change.
   */
  protected void addOverrideChanges(CompositeChange change, OverrideType overrideType) throws CoreException {
    // Kept as a set so each override file gets one update change.
    Set<IFile> overrideFiles = new HashSet<>();
    IIvyProject ivyProject = IIvyProject.of(getResourceDataModel().project());
    try {
      List<IIvyProject> todo = new ArrayList<>(ivyProject.getAllDependentProjects());
      // The model's own project is put first, ahead of its dependents.
      todo.add(0, ivyProject);
      for (IIvyProject project : todo) {
        IProjectOverrideManager manager = IProjectOverrideManager.of(project.project());
        IOverrideDefinitions overrideDefinitions = manager.getOverrideDefinitions();
        if (overrideDefinitions.contains(fOriginalFullyQualifiedName, overrideType)) {
          overrideFiles.add((IFile) overrideDefinitions.getResource());
        }
      }
    }
    catch (Exception ex) {
      Logger.getPackageLogger(getClass()).error("Dependent projects cannot be retrieved", ex);
      // Any failure in the lookup loop is logged and rethrown as a CoreException, which aborts
      // creating the change.
      throw EclipseUtil.createCoreException(ex);
    }
    // With no matching file, nothing is added, so no empty composite appears in the change tree.
    if (overrideFiles.isEmpty()) {
      return;
    }
    CompositeChange callChanges = new CompositeChange("Update Overrides");
    for (IFile overrideFile : overrideFiles) {
      OverrideUpdateChange overrideChange = new OverrideUpdateChange(//
              overrideFile, fOriginalFullyQualifiedName, getNewFullyQualifiedName(), overrideType);
      callChanges.add(overrideChange);
    }
    change.add(callChanges);
  }

  @Override
  public Set<IBrokenReference> searchBrokenReferences() {
    Set<IBrokenReference> brokenReferenceWarnings = new HashSet<>();
    try {
      // If no reference can be created for the model, the method returns an empty set.
      IReference referenceToRename = ReferenceFactory.createReference(getResourceDataModel());
      if (referenceToRename != null) {
        // Copied into a LinkedHashSet, which drops duplicates and keeps the order in which
        // getReferences returned them.
        Set<IReference> brokenReferences = new LinkedHashSet<>(referenceToRename.getReferences(true));
        for (IReference brokenReference : brokenReferences) {
          // Project references and the model's reference to itself are never reported as broken.
          if (ReferenceKind.PROJECT == brokenReference.getKind()) {
            continue;
          }
          if (brokenReference.equals(referenceToRename)) {
            continue;
          }
          if (shouldExcludeBrokenReference(brokenReference)) {
            continue;
          }
          brokenReferenceWarnings.add(new BrokenReference(formatBrokenReference(brokenReference),
                  brokenReference.getResource()));

        }
      }
    }
    catch (Exception ex) {
      // Any exception, including one from the exclusion hook, is rethrown unchecked.
      throw new IvyRuntimeException(ex);
    }
    return brokenReferenceWarnings;
  }

  /**
   * Hook that returns false by default, so every reference that is neither a project reference nor
   * the model itself is reported; subclasses override it to drop some.
   */
  protected boolean shouldExcludeBrokenReference(IReference brokenReference) throws ResourceDataModelException {
    return false;
  }

  protected String formatBrokenReference(IReference brokenReference) {
    return MessageFormat.format("From {0} ''{1}'' in project ''{2}'' to renamed {3}",
            ReferenceFormatUtil.getHumanReadableReferenceKind(brokenReference),
            ReferenceFormatUtil.getHumanReadableReferenceId(brokenReference),
            ReferenceFormatUtil.getProjectName(brokenReference),
            getDataModelKindName());
  }

  /**
   * Static helper for subclasses that adds one warning per override definition, naming its project
   * and pointing at its resource. It takes lists such as the one
   * RefactorUtil.getBrokenOverrideDefinitions returns.
   */
  protected static void addBrokenOverrideDefinitions(Set<IBrokenReference> warnings,
          List<IOverrideDefinitions> overrideDefinitions) {
    for (IOverrideDefinitions overrideDefinition : overrideDefinitions) {
      String message = "From override definition in project ''{0}'' to renamed resource";
      message = MessageFormat.format(message, overrideDefinition.project().name());
      IResource overrideConfigResource = overrideDefinition.getResource();
      warnings.add(new BrokenReference(message, overrideConfigResource));
    }
  }
}
