package ch.veltavan.ivy.guiComponents.swt.dialogs.search;

import ch.veltavan.ivy.guiComponents.GuiComponentsPlugin;
import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.ISelectionDialog;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Base implementation of an {@link ISelectionDialog}. This implementation uses
 * {@link GuiComponentsPlugin#getDialogSettingsSection(String)} to store the
 * dialog size. Hence the dialog size is only stored if an OSGI-Environment
 * exists.
 * 
 * The default size of the dialog is set to 500, 500.
 */
public abstract class AbstractSelectionDialog extends TrayDialog implements ISelectionDialog {

  private SelectionDialogContent fContent = null;

  public AbstractSelectionDialog(Shell shell) {
    // The dialog is parented to the given shell.
    super(new SameShellProvider(shell));
    // The dialog is made resizable so that its size can differ from the default and be stored.
    setShellStyle(getShellStyle() | SWT.RESIZE);
    // open() returns only after the dialog is closed, so getSelection can be read right
    // afterwards.
    setBlockOnOpen(true);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    // fContent is set only here. Before the dialog area exists, getSelection and setInput have no
    // content to use.
    fContent = createSelectionDialogContent(parent);
    fContent.setLayoutData(createSelectionDialogContentGridData());
    return fContent;
  }

  protected abstract SelectionDialogContent createSelectionDialogContent(Composite parent);

  private GridData createSelectionDialogContentGridData() {
    GridData gridData = new GridData();
    gridData.horizontalAlignment = GridData.FILL;
    gridData.verticalAlignment = GridData.FILL;
    gridData.grabExcessHorizontalSpace = true;
    gridData.grabExcessVerticalSpace = true;
    return gridData;
  }

  /**
   * @return Returns the initial size either calculated or persisted. If a saved dialog size
   * exists that old size is used, otherwise a default dialog size is used. The default
   * dialog size is overwriteable using {@link #getDefaultSize()}.
   */
  @Override
  protected Point getInitialSize() {
    // Stored bounds are used only when a settings section exists for this class. Otherwise the
    // computed size is replaced by getDefaultSize.
    if (hasDialogSettingsSection()) {
      return super.getInitialSize();
    } else {
      return getDefaultSize();
    }
  }

  /**
   * @return Dialog's default size.
   * 
   * The dialog default size is 500 in width and 500 in height.
   */
  protected Point getDefaultSize() {
    return new Point(500, 500);
  }

  /**
   * @see ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.ISelectionDialog#getSelection()
   */
  @Override
  public Object getSelection() {
    return fContent.getSelectedElement();
  }

  public void setInput(Object input) {
    fContent.setInput(input);
  }

  /**
   * @see org.eclipse.jface.dialogs.TrayDialog#getDialogBoundsSettings()
   */
  @Override
  protected IDialogSettings getDialogBoundsSettings() {
    GuiComponentsPlugin guiPlugin = GuiComponentsPlugin.getDefault();
    
    if (guiPlugin == null) {
      // Without the plugin (no OSGi), a fresh in-memory settings object is returned on each call,
      // so the size is not kept between opens.
      return new DialogSettings(getDialogBoundsSettingsName());
    } else {
      return guiPlugin.getDialogSettingsSection(getDialogBoundsSettingsName());
    }
  }

  private boolean hasDialogSettingsSection() {
    GuiComponentsPlugin guiPlugin = GuiComponentsPlugin.getDefault();
    if (guiPlugin == null) {
      return false;
    } else {
      return guiPlugin.hasDialogSettingsSection(getDialogBoundsSettingsName());
    }
  }

  /**
   * Method to make available some information about ok is pressed.
   * Called before the dialog is closed.
   */
  @Override
  public void okPressed() {
    super.okPressed();
  }

  private String getDialogBoundsSettingsName() {
    // Settings are keyed by the concrete class name, so each subclass stores its own size.
    return this.getClass().getName();
  }
}
