/*
 * Creates an HTML dialog override by copying an existing project user dialog under a new
 * identifier. getOriginalArtefacts resolves and keeps the source dialog.
 * createAndModifyReplacementResources copies it through the JSF copy refactoring into the folder
 * that the replacement identifier maps to under src_hd, and getReplacementResource reports the
 * dialog's main file there. The stored source dialog is shared state, so the copy and the
 * replacement lookup depend on getOriginalArtefacts having run first, which the base class
 * sequence ensures.
 */
package ch.veltavan.ivy.designer.override.ui.wizard;

import ch.veltavan.ivy.designer.dialog.ui.refactor.AbstractUdCopyRefactoringProcessor;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.jsf.ui.internal.refactor.HdCopyRefactoringProcessor;
import ch.veltavan.ivy.override.restricted.ComponentOverride;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class HtmlDialogOverrideCreate extends AbstractOverrideCreate
{

  /**
   * Set by getOriginalArtefacts and null until then.
   */
  private IProjectUserDialog sourceDialog;

  private final UserDialogId destIdentifier;

  public HtmlDialogOverrideCreate(ComponentOverride override, boolean doCreateResources)
  {
    super(override, doCreateResources);
    this.destIdentifier = UserDialogId.create(override.replacementIdentifier());
  }

  @Override
  protected String getTaskName()
  {
    return "Creating Html dialog override";
  }

  @Override
  protected OverrideType getCreatorType()
  {
    return OverrideType.HTML_DIALOG;
  }

  @Override
  protected void getOriginalArtefacts(String originalIdentifier, IProgressMonitor monitor)
      throws ResourceDataModelException
  {
    monitor.beginTask("Gathering original parts", 1);
    try
    {
      IUserDialog hd = IProjectUserDialogManager.of(project()).findUserDialog(originalIdentifier);
      // instanceof is false for null too, so both a missing dialog and one not belonging to a
      // project end in IllegalArgumentException.
      if (hd instanceof IProjectUserDialog)
      {
        sourceDialog = (IProjectUserDialog) hd;
      }
      else
      {
        throw new IllegalArgumentException("Original Html Dialog must exist and be part of a project");
      }
    }
    finally
    {
      monitor.done();
    }
  }

  @Override
  protected void defineReplacementResources(String replacementIdentifier, IProgressMonitor monitor)
  {
    // TODO could be nice to ask the user a little bit, what the replacement should look like...
  }

  /**
   * Runs the copy refactoring steps in order: initial conditions, then the destination (the target
   * folder's project name plus the new namespace and simple name), final conditions, change
   * creation, validation, and perform. Any fatal status stops the sequence before the change is
   * performed.
   */
  public static void copy(IProjectUserDialog source, IFolder target, UserDialogId newIdentifier,
      IProgressMonitor pm) throws CoreException
  {
    pm.beginTask("Copying dialog files", 5);
    try
    {
      AbstractUdCopyRefactoringProcessor<?> processor = new HdCopyRefactoringProcessor(source, target);
      checkStatus(processor.checkInitialConditions(pm));
      processor.setDestination(target.getProject().getName(), newIdentifier.getNamespace(),
          newIdentifier.getSimpleDialogName());
      checkStatus(processor.checkFinalConditions(pm, null));
      Change change = processor.createChange(pm);
      change.initializeValidationData(pm);
      checkStatus(change.isValid(pm));
      change.perform(pm);
    }
    finally
    {
      pm.done();
    }

  }

  /**
   * Only FATAL severity aborts; warnings and ordinary errors pass, so the copy proceeds.
   */
  private static void checkStatus(RefactoringStatus status)
  {
    if (status.hasFatalError())
    {
      throw new IllegalStateException(status.getMessageMatchingSeverity(RefactoringStatus.FATAL));
    }
  }

  @Override
  protected void createAndModifyReplacementResources(IProgressMonitor monitor) throws CoreException
  {
    monitor.beginTask("Creating override files", 1);
    try
    {
      copy(sourceDialog, getTargetFolder(), destIdentifier, monitor);
    }
    finally
    {
      monitor.done();
    }
  }
  
  /**
   * Maps the replacement identifier's dialog path to a subfolder of the project's src_hd folder;
   * getFolder returns a handle, so the folder need not exist yet.
   */
  private IFolder getTargetFolder()
  {
    var hdSrcFolder = (IFolder) getProject().findMember("src_hd");
    return hdSrcFolder.getFolder(destIdentifier.getDialogPath());
  }

  @Override
  protected IResource getReplacementResource()
  {
    // The source dialog's view technology picks the file: for a replacement whose simple name is
    // Foo, a Form dialog yields Foo.f.json in the target folder, and any other yields Foo.xhtml.
    if ("Form".equals(sourceDialog.getViewTechnologyId()))
    {
      return getTargetFolder().getFile(destIdentifier.getSimpleDialogName() + ".f.json"); 
    }
    return getTargetFolder().getFile(destIdentifier.getSimpleDialogName() + ".xhtml");
  }

}
