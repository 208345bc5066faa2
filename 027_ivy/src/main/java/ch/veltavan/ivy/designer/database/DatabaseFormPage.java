/*
 * The database editor's only form page. The constructor builds the master-details block for the
 * editor's project. Creating the content lays out the block and then hands it the editor's
 * configuration container as input. F1 on the form opens the database configuration help.
 */
package ch.veltavan.ivy.designer.database;

import ch.veltavan.ivy.designer.util.DesignerHelp;

import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class DatabaseFormPage extends FormPage
{
  private final DatabaseMasterDetailsBlock block;

  public DatabaseFormPage(DatabaseEditor editor)
  {
    super(editor, "fourth", "Databases Configuration Editor");
    this.block = new DatabaseMasterDetailsBlock(editor, editor.getDataModel().project());
  }

  @Override
  protected void createFormContent(final IManagedForm managedForm)
  {
    ScrolledForm form = managedForm.getForm();
    form.setText("Databases Configuration Editor");

    block.createContent(managedForm);
    // Set after createContent so the block's parts exist and receive the input.
    managedForm.setInput(((DatabaseEditor) getEditor()).getExternalDatabaseConfigurations());

    form.addHelpListener(e -> DesignerHelp.configDatabase());
  }

  public void refresh()
  {
    // The managed form is null until the page content has been created.
    if (getManagedForm() != null)
    {
      getManagedForm().refresh();
    }
  }
}
