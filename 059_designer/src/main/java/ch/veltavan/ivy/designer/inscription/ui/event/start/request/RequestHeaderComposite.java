/*
 * Lays out the header of the request tab as a two-column grid of label and control rows. The rows
 * are a read-only start link, a checkbox for showing the start in the start list, macro script
 * editors for the name and a small multi-line description, and a category editor for start usage.
 * The controls are public fields so RequestHeaderModel can bind to them.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.start.request;

import ch.veltavan.ivy.designer.inscription.ui.common.script.IvyInscriptionScript;
import ch.veltavan.ivy.guiComponents.swt.dialogs.category.UsageType;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.swt.shell.RootTestShell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RequestHeaderComposite extends Composite
{
  public final Text startLink;
  public final Button showInStartList;
  public final IvyScriptEditor nameEditor;
  public final IvyScriptEditor descriptionEditor;
  public final IvyScriptEditor category;
  /**
   * Public so RequestTabComposite can keep the permission section's violation label sized like
   * this label.
   */
  public final Label startLinkLabel;

  public RequestHeaderComposite(Composite parent, int style)
  {
    super(parent, style);
    setLayout(new GridLayout(2, false));

    startLinkLabel = new Label(this, SWT.NONE);
    startLinkLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    startLinkLabel.setText("Start link");
    
    // Read-only because the model derives the link from the start signature instead of taking
    // typed input.
    startLink = new Text(this, SWT.BORDER | SWT.READ_ONLY);
    startLink.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    Label showInStartListLabel = new Label(this, SWT.NONE);
    showInStartListLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    showInStartListLabel.setText("Start list");
    
    showInStartList = new Button(this, SWT.CHECK);
    showInStartList.setText("Show");
    showInStartList.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    Label nameLabel = new Label(this, SWT.NONE);
    nameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    nameLabel.setText("Name");

    nameEditor = IvyInscriptionScript.createMacro(this).toScriptEditor();
    nameEditor.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    
    Label descriptionLabel = new Label(this, SWT.NONE);
    descriptionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    descriptionLabel.setText("Description");
    
    // Same macro editor as the name, styled as a small multi-line field for longer text.
    descriptionEditor = IvyInscriptionScript.createMacro(this).styleSmallMultiLine().toScriptEditor();
    descriptionEditor.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    Label categoryLabel = new Label(this, SWT.NONE);
    categoryLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
    categoryLabel.setText("Category");
    
    // Built as a category editor for the START usage type rather than as a plain macro editor.
    category = IvyInscriptionScript.createCategory(this, UsageType.START);
    category.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
    
  }
  
  /**
   * Shows the header alone in a test shell.
   */
  public static void main(String[] args)
  {
    RootTestShell.run(shell -> new RequestHeaderComposite(shell, SWT.NONE));
  }
  
}
