/*
 * A toolbar action that opens a type selection dialog limited to data class types of the current
 * project and hands the chosen name to a listener. setIvyProject can swap the project after
 * construction, so the next run searches the most recent project.
 */
package ch.veltavan.ivy.designer.dialog.ui.wizard;

import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.IvyTypeSelectionExtension;
import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.TypeSelectionDialog;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class AddSourceClassAction extends Action
{
  private final ISourceClassAddedListener fListener;
  private final Shell fShell;
  /**
   * Not final because setIvyProject replaces it after construction; openTypeSelectionDialog reads
   * it on every run.
   */
  private IIvyProject ivyProject;
  
  public AddSourceClassAction(IIvyProject ivyProject, Shell shell, ISourceClassAddedListener listener)
  {
    this.ivyProject = ivyProject;
    fShell = shell;
    fListener = listener;
    
    setText("Select a data class");
    setImageDescriptor(ImageDescriptor.createFromImage((Image)IconFactory.get(fShell.getDisplay()).getIvyDataClass16()));
  }
  
  @Override
  public void run()
  {
    super.run();
    
    Object object = openTypeSelectionDialog();
    // Only a String result reaches the listener, so a cancelled dialog or any other result type is
    // dropped without notification.
    if (fListener != null && object instanceof String)
    {
      fListener.sourceClassAdded((String) object);
    }
  }
  
  public void setIvyProject(IIvyProject ivyProject)
  {
    this.ivyProject = ivyProject;
  }

  /**
   * Protected, so a subclass can supply its own result instead of opening the dialog.
   */
  protected Object openTypeSelectionDialog()
  {
    return TypeSelectionDialog.create(fShell, ivyProject)
            .initTypeSelection(IvyTypeSelectionExtension.TypeSelection.DATACLASS_TYPES)
            .open();
  }
}
