package ch.veltavan.swt;

import ch.veltavan.eclipse.util.IModifiableChecker;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers for SWT user interfaces of the designer.
 */
public final class SwtUtil
{
  private static final IModifiableChecker UI_MODIFIABLE_CHECKER = new UIModifiableChecker();

  private SwtUtil()
  {
  }

  /**
   * @return the shell of the active workbench window, or else the active shell of the display
   */
  public static Shell getShell()
  {
    if (PlatformUI.isWorkbenchRunning())
    {
      IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      if (window != null)
      {
        return window.getShell();
      }
    }
    Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
    return display.getActiveShell();
  }

  /**
   * Makes the controls of the composite, and of the composites in it, read-only: texts are no
   * longer editable, the other input controls are disabled. Does nothing if <code>readonly</code>
   * is <code>false</code>.
   */
  public static void makeReadonly(Composite composite, boolean readonly)
  {
    if (!readonly || composite == null || composite.isDisposed())
    {
      return;
    }
    for (Control child : composite.getChildren())
    {
      if (child instanceof Text text)
      {
        text.setEditable(false);
      }
      else if (child instanceof StyledText styledText)
      {
        styledText.setEditable(false);
      }
      else if (child instanceof Combo || child instanceof Spinner || child instanceof DateTime
              || !(child instanceof Composite || child instanceof Label))
      {
        child.setEnabled(false);
      }
      else if (child instanceof Composite childComposite)
      {
        makeReadonly(childComposite, true);
      }
    }
  }

  /**
   * Asks the workspace whether the file may be modified; a read-only file under version control may
   * be made writable after asking the user through the shell.
   */
  public static boolean canModify(IFile file, Shell shell)
  {
    return ResourcesPlugin.getWorkspace().validateEdit(new IFile[] {file}, shell).isOK();
  }

  /**
   * @return the checker the designer hands to the engine: it lets the workspace ask the user before
   *         a resource is modified (unlike the silent one of the engine without user interface)
   */
  public static IModifiableChecker getUIModifiableChecker()
  {
    return UI_MODIFIABLE_CHECKER;
  }

  /**
   * @param imagePath <code>pluginId/path</code> of the image in the plug-in
   * @return the descriptor of the image, or <code>null</code> if there is no such image
   */
  public static ImageDescriptor getPluginIconImage(String imagePath)
  {
    int separator = imagePath.indexOf('/');
    if (separator <= 0)
    {
      return null;
    }
    return ResourceLocator.imageDescriptorFromBundle(imagePath.substring(0, separator),
            imagePath.substring(separator + 1)).orElse(null);
  }

  /**
   * @param imageKey a key of {@link org.eclipse.ui.ISharedImages}
   * @return the descriptor of the workbench's shared image
   */
  public static ImageDescriptor getEclipseStandardIconImageDescriptor(String imageKey)
  {
    return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(imageKey);
  }

  private static final class UIModifiableChecker implements IModifiableChecker
  {
  }
}
