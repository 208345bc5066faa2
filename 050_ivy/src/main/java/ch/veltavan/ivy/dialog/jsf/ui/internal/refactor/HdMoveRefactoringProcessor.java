/*
 * Moves a project user dialog into another project, under src_hd at a path built from its
 * namespace. Before the move, checkFinalConditions verifies that the dialog's files may change and
 * be edited, and consults the inherited checks only when there is no fatal error. If JavaCore maps
 * the dialog folder to a Java element, the folder moves as that element; otherwise it moves as a
 * plain resource. The destination is likewise used as a Java element when one exists.
 * searchBrokenReferences checks references in whichever direction the two projects lack a
 * dependency, and adds override definitions that target the dialog.
 */
package ch.veltavan.ivy.dialog.jsf.ui.internal.refactor;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.designer.dialog.ui.refactor.UserDialogRefactoringUtil;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmMoveRefactoringProcessor;
import ch.veltavan.ivy.designer.refactor.restricted.RefactorUtil;
import ch.veltavan.ivy.designer.refactor.restricted.ValidateEditChecker;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.IBrokenReference;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.reference.base.IReference;
import ch.veltavan.ivy.reference.base.ReferenceFactory;
import ch.veltavan.util.IvyRuntimeException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.ResourceChangeChecker;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class HdMoveRefactoringProcessor extends AbstractRdmMoveRefactoringProcessor<IProjectUserDialog>
{
  public HdMoveRefactoringProcessor(IProjectUserDialog dialogToMove)
  {
    super(dialogToMove, dialogToMove.getId());
  }

  @Override
  public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context)
          throws CoreException, OperationCanceledException
  {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    // Three work units, one for each check stage below.
    pm.beginTask("Checking final conditions...", 3);
    try
    {
      RefactoringStatus status = new RefactoringStatus();
      // The same file array feeds both the change check and the edit check.
      IFile[] files = UserDialogRefactoringUtil.getFilesWithinAsArray(getResource());
      status.merge(ResourceChangeChecker.checkFilesToBeChanged(files, MonitorUtil.newSub(pm, 1)));
      Shell shell = EclipseUiUtil.getActiveWorkbenchShell();
      status.merge(ValidateEditChecker.checkFilesCanBeEdited(files, shell, MonitorUtil.newSub(pm, 1)));
      // After a fatal error the inherited checks are skipped and the status is returned as is.
      if (!status.hasFatalError())
      {
        status.merge(super.checkFinalConditions(MonitorUtil.newSub(pm, 1), context));
      }
      return status;
    }
    finally
    {
      pm.done();
    }
  }

  @Override
  protected IResource[] getMovedResources()
  {
    // getMovedResources and getMovedJavaElements are complementary: exactly one of them returns
    // the dialog folder, depending on whether JavaCore gives a Java element for it.
    if (getSourceDialogPackage() == null)
    {
      return new IResource[]
      { getResource() };
    }
    return new IResource[0];
  }

  @Override
  protected IJavaElement[] getMovedJavaElements()
  {
    IJavaElement dialogPackage = getSourceDialogPackage();
    if (dialogPackage == null)
    {
      return new IJavaElement[0];
    }
    return new IJavaElement[]
    { dialogPackage };
  }

  private IJavaElement getSourceDialogPackage()
  {
    // JavaCore.create returns null for a resource it cannot map to a Java element.
    return JavaCore.create(getResource());
  }

  @Override
  protected IAdaptable getDestinationFolderOrJavaElement()
  {
    IFolder destinationFolder = getDestinationFolder();
    IJavaElement javaElement = JavaCore.create(destinationFolder);
    if (javaElement == null)
    {
      // When the destination folder is not a Java element, the bare folder handle is used instead.
      return destinationFolder;
    }
    return javaElement;
  }

  private IFolder getDestinationFolder()
  {
    IFolder srcHd = getDestinationProject().getFolder("src_hd");
    String namespace = getResourceDataModel().getNamespace();
    // Dots in the namespace become path separators; for example, namespace com.acme.ui gives
    // src_hd/com/acme/ui in the destination project.
    IPath namespacePath = new Path(Strings.CS.replace(namespace, ClassUtils.PACKAGE_SEPARATOR, "/"));
    return srcHd.getFolder(namespacePath);
  }

  @Override
  public Set<IBrokenReference> searchBrokenReferences()
  {
    Set<IBrokenReference> warnings = new HashSet<>();
    try
    {
      var dialogReference = ReferenceFactory.createReference(getResourceDataModel());
      var processReference = ReferenceFactory.createReference(getResourceDataModel().getProcess());
      var dataClassReference = ReferenceFactory.createReference(getResourceDataModel().getDataClass());
      // The dialog's own dialog, process and data class references are passed as excludes to every
      // search below.
      List<IReference> excludes = Arrays.asList(dialogReference, processReference, dataClassReference);

      // Runs when the destination project does not depend on the dialog's current project. The
      // view file, process and data class references are each searched with the flag false.
      if (!isDependentOn(getDestinationProject(),
              getResourceDataModel().getResource().getProject()))
      {
        var viewReference = ReferenceFactory.createReference(getResourceDataModel().getViewFile());
        processReferenceEntries(warnings, viewReference, false, getDestinationProject(), excludes);
        processReferenceEntries(warnings, processReference, false, getDestinationProject(), excludes);
        processReferenceEntries(warnings, dataClassReference, false, getDestinationProject(), excludes);
      }
      // Runs in the reverse case, when the current project does not depend on the destination. The
      // dialog reference itself is searched with the flag true.
      if (!isDependentOn(getResourceDataModel().getResource().getProject(),
              getDestinationProject()))
      {
        processReferenceEntries(warnings, dialogReference, true, getDestinationProject(), excludes);
      }

      // Override definitions of type HTML_DIALOG that target this dialog are also reported as
      // warnings.
      IUserDialog userDialog = UserDialogUtil.findUserDialog(getResource());
      if (userDialog != null)
      {
        addBrokenOverrideDefinitions(warnings, RefactorUtil
                .getBrokenOverrideDefinitions(userDialog.project(), userDialog.getId(), OverrideType.HTML_DIALOG, null));
      }
      return warnings;
    }
    catch (Exception ex)
    {
      // Every exception, checked or not, is rethrown wrapped in IvyRuntimeException.
      throw new IvyRuntimeException(ex);
    }
  }

}
