/*
 * Builds a single-column page for defining a new method: the inherited name field, then one
 * parameter table for input arguments and one for output arguments. All three edit the same
 * IUdMethodDesc given to the constructor, and the caller keeps its own reference to it. Each
 * table's add, remove and modify hooks change that description directly and then call
 * validateValue, so the page status is recomputed after every edit. Validation itself only checks
 * the name.
 */
package ch.veltavan.ivy.designer.dialog.ui.interfaceeditor.wizard;

import ch.veltavan.ivy.designer.dialog.ui.interfaceeditor.ISimpleList;
import ch.veltavan.ivy.designer.dialog.ui.interfaceeditor.SectionParameterTable;
import ch.veltavan.ivy.designer.dialog.ui.interfaceeditor.UserDialogMethodParameterListAdapter;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdBaseDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;
import ch.veltavan.ivy.project.IIvyProject;

import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * New method wizard page.
 */
public class NewMethodWizardPage extends AbstractNewRdFunctionWizardPage {
  private SectionParameterTable fOutArgumentSection;
  private SectionParameterTable fInArgumentSection;
  /**
   * Edited in place by the name field and both tables; the page does not copy it.
   */
  private final IUdMethodDesc fNewMethod;
  /**
   * Constructor for NewMethodWizardPage.
   * @param title
   * @param description
   */
  public NewMethodWizardPage(String title, String description, IUserDialog model,
      IUdMethodDesc newMethod) {
    super(title, description, model);
    fNewMethod = newMethod;
  }

  @Override
  public void createControl(Composite parent)
  {
    Composite container = new Composite(parent, SWT.NONE);
    TableWrapLayout layout = new TableWrapLayout();
    layout.topMargin = 5;
    layout.leftMargin = 5;
    layout.rightMargin = 5;
    layout.bottomMargin = 15;
    // One column stacks the name label, the name text, the input table and the output table
    // vertically.
    layout.numColumns = 1;
    container.setLayout(layout);
    
    IIvyProject ivyProject = IIvyProject.of(getModel().project());
    createNameFields(container);
    
    fInArgumentSection = new SectionParameterTable(ivyProject, 0) {
      @Override
      public void removeElement(ISimpleList<IUdMethodParameterDesc> list, IUdMethodParameterDesc element) {
        // Validation runs after the base removal, so the status reflects the shortened list.
        super.removeElement(list, element);
        validateValue();        
      }
      
      @Override
      public IUdMethodParameterDesc createNewElement(String newName, String typeName) {
        // The parameter is added to the method description itself, with an empty third argument,
        // before the page is revalidated and the new row is handed back to the table.
        IUdMethodParameterDesc newParam = fNewMethod.addInputParameter(newName, typeName, "", Integer.MAX_VALUE);
        validateValue();
        return newParam;
      }

      @Override
      public void elementModified(IUdMethodParameterDesc paramDescr) {
        // Any change to an existing input parameter re-runs page validation.
        validateValue();              
      }
    };
    
    fInArgumentSection.createComponent(container, "Input Arguments");
    fInArgumentSection.setInput(new UserDialogMethodParameterListAdapter(fNewMethod, true));

    // non-start methods allow only one output argument
    fOutArgumentSection = new SectionParameterTable(
      ivyProject, fNewMethod.isStartMethod() ? 0 : 1 ) {
      // These hooks match the input table's, except that new rows are added through
      // addOutputParameter with 0 as the last argument.
      @Override
      public void removeElement(ISimpleList<IUdMethodParameterDesc> list, IUdMethodParameterDesc element) {
        super.removeElement(list, element);
        validateValue();        
      }
      
      @Override
      public IUdMethodParameterDesc createNewElement(String newName, String typeName) {
        IUdMethodParameterDesc newParam = fNewMethod.addOutputParameter(newName, typeName, "", 0);
        validateValue();
        return newParam;
      }

      @Override
      public void elementModified(IUdMethodParameterDesc paramDescr) {
        validateValue();              
      }
    };
    // The label follows the same start-method test as the limit chosen above.
    String outArgLabel = fNewMethod.isStartMethod() ? "Output Arguments" : "Output Arguments (only one)";
    fOutArgumentSection.createComponent(container, outArgLabel);
    // The adapter gets false here where the input table's adapter got true, so the two tables are
    // bound to different parameter lists of the same method.
    fOutArgumentSection.setInput(new UserDialogMethodParameterListAdapter(fNewMethod, false));
    // Registers the container as the page's control, so the wizard has content to show for this
    // page.
    setControl(container);
  }
 
  @Override
  protected Status validateInternal()
  {
    // Only the name is checked; parameter edits trigger revalidation but add no conditions of
    // their own.
    return validateName();
  }

  @Override
  protected IUdBaseDesc getNewRdBaseDescription() {
    // Hands the shared method description to the base class, so name edits are written into it.
    return fNewMethod;
  }
}
