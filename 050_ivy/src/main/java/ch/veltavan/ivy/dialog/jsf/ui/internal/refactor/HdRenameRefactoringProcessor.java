/*
 * Builds the refactoring changes for renaming a JSF user dialog (an HTML dialog) on top of the
 * shared user-dialog rename processor. Dialog call steps are matched by a signature that
 * ProcessUpdateChange.jsonStartWith builds from the key "dialog" and the old or new fully
 * qualified name. Renaming resources wraps the inherited rename, creates the target namespace
 * folder under src_hd when needed, and appends override reference updates. Reference updates also
 * rewrite component references inside xhtml views.
 */
package ch.veltavan.ivy.dialog.jsf.ui.internal.refactor;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.designer.dialog.ui.refactor.AbstractUdRenameRefactoringProcessor;
import ch.veltavan.ivy.designer.process.ui.restricted.refactor.ProcessUpdateChange;
import ch.veltavan.ivy.designer.refactor.restricted.change.CreateFolderChange;
import ch.veltavan.ivy.designer.refactor.restricted.change.SearchReplaceTextFileChange;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.IBrokenReference;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.override.restricted.OverrideType;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.internal.core.refactoring.resource.MoveRenameResourceProcessor;

public class HdRenameRefactoringProcessor extends AbstractUdRenameRefactoringProcessor<IProjectUserDialog>
{
  /**
   * Created on the first call to getPackageRenameProcessor and reused afterwards, so all callers
   * share one resource processor.
   */
  private MoveRenameResourceProcessor processor;

  public HdRenameRefactoringProcessor(IProjectUserDialog userDialog)
  {
    super(userDialog, userDialog.getSimpleName(), userDialog.getNamespace(), userDialog.getId());
  }

  @Override
  protected String getOriginalDialogCallStepSignature()
  {
    return jsonDialogId(getOriginalFullyQualifiedName());
  }

  @Override
  protected String getNewDialogCallStepSignature()
  {
    return jsonDialogId(getNewFullyQualifiedName());
  }

  private static String jsonDialogId(String dialog)
  {
    return ProcessUpdateChange.jsonStartWith("dialog", dialog);
  }

  /**
   * The "Reference updates" node is added only if addOverrideChanges produced children, so the
   * preview never shows an empty group; the monitor is finished in the finally block even when
   * building the override changes throws.
   */
  private void addUpdateReferenceChanges(CompositeChange allChanges, IProgressMonitor pm) throws CoreException
  {
    try
    {
      CompositeChange change = new CompositeChange("Reference updates");
      addOverrideChanges(change, OverrideType.HTML_DIALOG);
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

  @Override
  protected CompositeChange createUpdateReferenceChanges()
  {
    // The inherited reference updates come first; the view component updates are appended after
    // them as one child, which is null when no xhtml file qualifies.
    CompositeChange parentChange = super.createUpdateReferenceChanges();
    parentChange.add(createUpdateComponentReferenceChanges());
    return parentChange;
  }

  private Change createUpdateComponentReferenceChanges()
  {
    CompositeChange referenceChanges = new CompositeChange("Update component references in Views.");
    // Only broken references whose file is non-null, exists and has the exact extension "xhtml"
    // get a change; any other reference is skipped.
    Set<IBrokenReference> brokenReferences = searchBrokenReferences();
    for (IBrokenReference br : brokenReferences)
    {
      IFile file = br.getFileToOpen();
      if (file != null && file.exists() && "xhtml".equals(file.getFileExtension()))
      {
        SearchReplaceTextFileChange referenceChange = new SearchReplaceTextFileChange("Update component reference in '" + file.getName() + "'", file);
        // Replaces the whole old qualified name with the new one, e.g. "a.b.OldDlg" becomes
        // "a.b.NewDlg" in the view text.
        referenceChange.addSearchReplacePair(getOriginalFullyQualifiedName(), getNewFullyQualifiedName());
        referenceChanges.add(referenceChange);
      }
    }
    if (referenceChanges.getChildren().length == 0)
    {
      return null;
    }
    return referenceChanges;
  }

  @Override
  protected Change createRenameResourceChanges(Set<IResource> dialogResources, IProgressMonitor subMonitor) throws CoreException
  {
    CompositeChange compositeChange = new CompositeChange("Rename User Dialog resources");
    compositeChange.add(super.createRenameResourceChanges(dialogResources, subMonitor));

    // Namespace dots become folder segments, e.g. "com.acme.ui" gives the path "com/acme/ui" under
    // the project's src_hd folder.
    String newPath = getNewNamespace().replace(".", "/");
    IFolder targetDir = getResourceDataModel().getResource().getProject().getFolder("src_hd").getFolder(newPath);
    if (!targetDir.exists())
    {
      compositeChange.add(new CreateFolderChange(targetDir));
    }

    // Override reference updates are added last, after the resource rename and the folder
    // creation.
    addUpdateReferenceChanges(compositeChange, subMonitor);
    return compositeChange;
  }

  @Override
  protected MoveRenameResourceProcessor getPackageRenameProcessor() throws JavaModelException
  {
    if (this.processor == null)
    {
      this.processor = new MoveRenameResourceProcessor(getResourceDataModel().getResource());
    }
    return this.processor;
  }


}
