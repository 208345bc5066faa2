/*
 * Supplies the name-entry part shared by wizard pages that edit a description given by a subclass
 * through getNewRdBaseDescription. createNameFields builds a label and a text box filled from the
 * description's current name. Each edit of the box writes the trimmed text back into the
 * description and calls validateValue. validateName then checks the stored name. createNameFields
 * must run before any event can match the field, because the field stays null until then.
 */
package ch.veltavan.ivy.designer.dialog.ui.interfaceeditor.wizard;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdBaseDesc;
import ch.veltavan.swt.wizard.IvyWizardPage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * Abstract base class for all wizard pages which are used to specify a
 * method.
 */
public abstract class AbstractNewRdFunctionWizardPage extends IvyWizardPage implements Listener
{
  /**
   * Null until createNameFields runs; handleEvent compares incoming widgets against it, so events
   * from other widgets are ignored.
   */
  private Text fElementText;   
  private final IUserDialog fModel;

  /**
   * Constructor for AbstractNewRdFunctionWizardPage.
   * @param title
   * @param description
   * @param model
   */
  public AbstractNewRdFunctionWizardPage(String title, String description, IUserDialog model)
  {
    // The page name gets a "New " prefix, so the title "Method" gives the page name "New Method";
    // OK_STATUS is handed to the base constructor.
    super("New "+title, title, description, OK_STATUS);
    fModel = model;
  }
  
  @Override
  public void handleEvent(Event event) {
    if (event.widget == fElementText)
    {
      // The name is stored trimmed, so "  foo " becomes "foo" and whitespace-only input becomes
      // empty, which validateName rejects.
      getNewRdBaseDescription().setName(fElementText.getText().trim());
      validateValue();      
    }
    
  }
  protected abstract IUdBaseDesc getNewRdBaseDescription();
 
  protected IUserDialog getModel()
  {
    return fModel;
  }  
  
  protected Text getNameTextfield()
  {
    return fElementText;
  }
  
  protected void createNameFields(Composite parent)
  {
    Label label = new Label(parent, SWT.NONE);
    label.setText("Name");   
    fElementText = new Text(parent, SWT.SINGLE | SWT.BORDER);
    // A null name is shown as an empty field rather than the text "null".
    fElementText.setText(getNewRdBaseDescription().getName() == null ? "" : getNewRdBaseDescription().getName()); //$NON-NLS-1$
    TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
    td.indent = 4;
    fElementText.setLayoutData(td);
    // Registering for SWT.Modify makes every keystroke update the description and revalidate the
    // page.
    fElementText.addListener(SWT.Modify, this);
  }
  
  protected Status validateName()
  {
    // Precondition: the description's name is non-null, as it is after any edit of the field. An
    // empty name is reported before the identifier format check runs.
    if (getNewRdBaseDescription().getName().length() == 0)
    {
      return createStatus(IStatus.ERROR, "A Name must be specified");
    }
    
    FormatCheckMessage result = CommonFormats.JAVA_IDENTIFIER_NO_KEYWORD.getValidationMessage(getNewRdBaseDescription().getName());
    if (result.isError())
    {
      // The format check's own message becomes the error text shown on the page.
      return createStatus(IStatus.ERROR, result.toString());
    } 
    
    return OK_STATUS;
  }

}
