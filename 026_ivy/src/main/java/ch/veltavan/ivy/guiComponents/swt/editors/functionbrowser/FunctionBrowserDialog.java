/*
 * A dialog that hosts a FunctionBrowser and returns the text of the chosen member. The factory
 * creates the dialog, restores the browser's saved state and then loads the data. Closing saves
 * the browser's layout and search state, and OK captures the browser's selected text for
 * getSelection.
 */
package ch.veltavan.ivy.guiComponents.swt.editors.functionbrowser;

import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionDialogContent;
import ch.veltavan.ivy.scripting.function.IIvyScriptFunctionRepository;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.ui.script.model.IIvyScriptVariableProvider;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class FunctionBrowserDialog extends AbstractSelectionDialog
{
  /**
   * Set when the content is created and used by every other method here.
   */
  private FunctionBrowser fMethodBrowser;
  private String fSelectedFunction;

  /**
   * Creates the dialog and initializes its content.
   * @param shell
   * @param environmentVariables
   * @param classRepository
   * @param functionRepos
   */
  public static FunctionBrowserDialog create(Shell shell, IIvyScriptVariableProvider environmentVariables, IIvyScriptClassRepository classRepository, IIvyScriptFunctionRepository functionRepos)
  {
    // Order matters: create builds the content and restores settings before initialize loads
    // variables and members into it.
    FunctionBrowserDialog dialog = new FunctionBrowserDialog(shell);
    dialog.create();
    dialog.initialize(environmentVariables, classRepository, functionRepos);
    return dialog;
  }

  private FunctionBrowserDialog(Shell shell)
  {
    super(shell);
  }

  private void initialize(IIvyScriptVariableProvider environmentVariables, IIvyScriptClassRepository classRepository, IIvyScriptFunctionRepository functionRepos)
  {
    fMethodBrowser.initialize(environmentVariables, classRepository, functionRepos);
  }

  @Override
  public void create()
  {
    super.create();
    // fMethodBrowser is used here, so it must be set by the time super.create() returns.
    fMethodBrowser.updateDialogSettings(getDialogBoundsSettings());
  }

  @Override
  public boolean close()
  {
    // Saved on every close, while the widgets still exist.
    fMethodBrowser.saveDialogSettings(getDialogBoundsSettings());
    return super.close();
  }

  // *****************************************
  // creations of widgets manually
  // *****************************************
  @Override
  protected Point getDefaultSize()
  {
    return new Point(700, 600);
  }

  @Override
  protected boolean isResizable()
  {
    return true;
  }

  @Override
  protected void configureShell(Shell newShell)
  {
    super.configureShell(newShell);
    newShell.setText("Function Browser");
  }

  @Override
  protected SelectionDialogContent createSelectionDialogContent(Composite parent)
  {
    fMethodBrowser = new FunctionBrowser(this, parent);
    return fMethodBrowser;
  }

  @Override
  public void okPressed()
  {
    // Read before super.okPressed() so that the list is still available; the value is null when no
    // entry is selected.
    fSelectedFunction = fMethodBrowser.getSelectedElement();
    super.okPressed();
  }

  @Override
  public Object getSelection()
  {
    // Returns the namespace.name-plus-parameters text, or null if nothing was confirmed.
    return fSelectedFunction;
  }
}
