/*
 * Deletes one resource data model by handing its resource, or the Java element it maps to, to the
 * JDT JavaDeleteProcessor, and lists references from other components that the deletion would
 * break. checkInitialConditions builds that delegate processor, and checkFinalConditions and
 * createChange then call into it, so initial conditions must be checked first.
 * searchBrokenReferences works apart from the delegate and asks the reference model for everything
 * that points at the RDM. Subclasses can exclude references or reword them through the two
 * protected hooks. Deletion on disk is fixed, and the deleteOnDisk setter rejects every call.
 */
package ch.veltavan.ivy.designer.refactor.restricted;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.BrokenReference;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.IBrokenReference;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.IDeleteSupport;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.reference.base.IReference;
import ch.veltavan.ivy.reference.base.ReferenceFactory;
import ch.veltavan.ivy.reference.base.ReferenceFormatUtil;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.IvyRuntimeException;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.corext.refactoring.reorg.JavaDeleteProcessor;
import org.eclipse.jdt.internal.ui.refactoring.reorg.ReorgQueries;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.DeleteProcessor;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.ResourceChangeChecker;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractRdmDeleteRefactoringProcessor<T extends IResourceDataModel> extends DeleteProcessor implements IDeleteSupport
{
  private final T rdmToDelete;
  private final String rdmIdentifier; // a name or fully qualified name for the RDM
  /**
   * Null until initProcessors runs inside checkInitialConditions; checkFinalConditions and
   * createChange dereference it without a check.
   */
  private JavaDeleteProcessor fJavaDeleteProcessor;

  protected AbstractRdmDeleteRefactoringProcessor(List<T> rdmsToDelete, List<String> rdmIdentifiers)
  {
    // Only index 0 of each list is kept, so further entries are ignored and an empty list throws
    // IndexOutOfBoundsException.
    this.rdmToDelete = rdmsToDelete.get(0);
    this.rdmIdentifier = rdmIdentifiers.get(0);
  }

  /**
   * @return The primary RDM to delete
   */
  protected T getResourceDataModel()
  {
    return rdmToDelete;
  }
  
  /**
   * @return The primary {@link IResource} to delete 
   */
  protected IResource getResource()
  {
    return rdmToDelete.getResource();
  }
  
  protected Project project()
  {
    return rdmToDelete.project();
  }

  @Override
  public Object[] getElements()
  {
    // this is shown in the title of the dialog
    return new Object[] { rdmToDelete };
  }

  @Override
  public String getIdentifier()
  {
    return getClass().getName();
  }

  @Override
  public String getProcessorName()
  {
    return "Delete "+getDataModelKindName();
  }

  @Override
  public boolean isApplicable() throws CoreException
  {
    // Only a null first element in the constructor's list makes the processor inapplicable.
    if (rdmToDelete != null)
      return true;
    else
      return false;
  }

  @Override
  public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants sharedParticipants)
          throws CoreException
  {
    return null; // no support for other refactoring participants
  }

  @Override
  public String getWizardPageTitle(String pageId)
  {
    return getDataModelKindName()+" Deletion";
  }
  
  @Override
  public String getWizardPageOkMessage(String pageId)
  {
    // Only the broken-references page gets a real message; any other id gets a fallback text that
    // includes the id.
    if ("refactor.wizard.page.broken.references".equals(pageId))
    {
      // MessageFormat turns the doubled single quotes into literal quotes, so kind name "Process"
      // and identifier "a.B" give "Deleting the process 'a.B' will break the following
      // references".
      return MessageFormat.format("Deleting the {0} ''{1}'' will break the following references", getDataModelKindName().toLowerCase(), rdmIdentifier);
    }
    else
    {
      return "Unkown page id " + pageId;
    }
  }

  @Override
  public boolean wizardFinishInvoked()
  {
    return true;
  }

  @Override
  public boolean wizardCancelInvoked()
  {
    return true;
  }

  @Override
  public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException
  {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    pm.beginTask("Check initial conditions", 1);
    try
    {
      // Builds a fresh delegate on every call, so checking again replaces the previous one.
      initProcessors();
      return fJavaDeleteProcessor.checkInitialConditions(MonitorUtil.newSub(pm, 1));
    }
    finally
    {
      pm.done();
    }
  }

  private void initProcessors()
  {
    // JavaCore.create gives null when the resource has no Java element; then the plain resource is
    // passed, so the same delegate handles both Java elements and ordinary files or folders.
    IJavaElement javaElement = JavaCore.create(getResource());

    Object objectToDelete;
    if (javaElement != null)
    {
      objectToDelete = javaElement;
    }
    else
    {
      objectToDelete = getResource();
    }

    fJavaDeleteProcessor = new JavaDeleteProcessor(new Object[] { objectToDelete });
    // When the target is a package, its sub-packages are deleted with it.
    fJavaDeleteProcessor.setDeleteSubPackages(true);

    Shell shell = EclipseUiUtil.getShell();

    // The queries let the JDT processor ask the user for confirmation through this shell while it
    // runs.
    fJavaDeleteProcessor.setQueries(new ReorgQueries(shell));
  }

  @Override
  public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context) throws CoreException,
          OperationCanceledException
  {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    pm.beginTask("Checking final conditions", 1);
    try
    {
      RefactoringStatus status = new RefactoringStatus();

      // Only a single file gets the change and edit checks; folders go straight to the delegate's
      // checks.
      if (getResource().getType() == IResource.FILE)
      {
        IFile[] files = { (IFile) getResource() };
        status.merge(ResourceChangeChecker.checkFilesToBeChanged(files, MonitorUtil.newSub(pm, 1)));
        // also falls Team-Plugin vorhanden ist warnen ...
        Shell shell = EclipseUiUtil.getActiveWorkbenchShell();
        status.merge(ValidateEditChecker.checkFilesCanBeEdited(files, shell, MonitorUtil.newSub(pm, 1)));
      }

      // The delegate's checks are skipped once a fatal error is found, so the result then holds
      // only the file-level problems.
      if (!status.hasFatalError())
      {
        status.merge(fJavaDeleteProcessor.checkFinalConditions(MonitorUtil.newSub(pm, 1), context));
      }

      return status;
    }
    finally
    {
      pm.done();
    }
  }

  @Override
  public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException
  {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    pm.beginTask("Create changes for deletion of "+getDataModelKindName(), 1);
    try
    {
      // The whole change comes from the delegate built in initProcessors.
      return fJavaDeleteProcessor.createChange(MonitorUtil.newSub(pm, 1));
    }
    finally
    {
      pm.done();
    }
  }

  @Override
  public Set<IBrokenReference> searchBrokenReferences()
  {
    Set<IBrokenReference> brokenReferenceWarnings = new HashSet<>();
    try
    {
      // When no reference can be built for the RDM, the method returns an empty set.
      IReference referenceToDelete = ReferenceFactory.createReference(getResourceDataModel());
      if (referenceToDelete != null)
      {
        // Copying into a set drops duplicate references before they are filtered.
        Set<IReference> brokenReferences = new LinkedHashSet<>(referenceToDelete.getReferences(true));
        for (IReference brokenReference : brokenReferences)
        {
          // Project-kind references, the RDM's own reference and those the subclass excludes are
          // not reported as broken.
          if (ReferenceKind.PROJECT == brokenReference.getKind()
                  || brokenReference.equals(referenceToDelete)
                  || shouldExcludeBrokenReference(brokenReference))
          {
            continue;
          }
          brokenReferenceWarnings
                  .add(new BrokenReference(formatBrokenReference(brokenReference), brokenReference.getResource()));
        }
        return brokenReferenceWarnings;
      }
      else
      {
        return brokenReferenceWarnings;
      }
    }
    catch (Exception ex)
    {
      // Any failure, including a ResourceDataModelException from shouldExcludeBrokenReference, is
      // rethrown unchecked, so callers get no partial result.
      throw new IvyRuntimeException(ex);
    }
  }

  /**
   * 
   * @param brokenReference a {@link IReference} to the resource of
   * this processor
   * @return True, if this reference should be excluded from the broken references analysis
   */
  protected boolean shouldExcludeBrokenReference(IReference brokenReference) throws ResourceDataModelException
  {
    // By default no reference is excluded; subclasses override this to filter out references that
    // do not count as broken.
    return false;
  }

  /**
   * Formats a broken reference in a human readable form.
   */
  protected String formatBrokenReference(IReference brokenReference)
  {
    // For example, reference kind "process", id "Main" in project "demo" and kind name "Dialog"
    // give "From process 'Main' in project 'demo' to deleted dialog".
    return MessageFormat.format("From {0} ''{1}'' in project ''{2}'' to deleted {3}", 
            ReferenceFormatUtil.getHumanReadableReferenceKind(brokenReference),
            ReferenceFormatUtil.getHumanReadableReferenceId(brokenReference),
            ReferenceFormatUtil.getProjectName(brokenReference),
            getDataModelKindName().toLowerCase());
  }
  
  private String getDataModelKindName()
  {
    return IResourceDataModelProviderManager.instance().getResourceDataModelProvider(rdmToDelete).getResourceDataModelName();
  }

  /**
   * @return The RDM identifier
   */
  protected String getRdmIdentifier()
  {
    return rdmIdentifier;
  }
  
  @Override
  public boolean isDeleteOnDiskOptional()
  {
    // Deletion from disk cannot be switched off by the user.
    return false;
  }
  
  @Override
  public RefactoringStatus setDeleteOnDisk(boolean deleteOnDisk)
  {
    // Every call fails with a fatal status, even one that passes true.
    return RefactoringStatus.createFatalErrorStatus("Delete on disk is not supported by this refactoring");
  }
}
