/*
 * Provides the single form page of the persistence configuration editor, which hosts a
 * master-details block that lists persistence units and shows details of the selected one. The
 * editor creates the page and the forms framework calls createFormContent. Refresh calls from the
 * editor go first to the block and then to the whole managed form.
 */
package ch.veltavan.ivy.designer.persistence.ui;

import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.process.data.persistence.model.Persistence.PersistenceUnit;

import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class GeneralPersistenceConfigFormPage extends FormPage
{
  private PersistenceConfigMasterDetailsBlock contentBlock;

  private IManagedForm managedForm;

  public GeneralPersistenceConfigFormPage(PersistenceConfigEditor editor)
  {
    super(editor, "persistenceConfigurationEditor", "Persistence Configuration Editor");
    this.contentBlock = new PersistenceConfigMasterDetailsBlock(editor);
  }

  @Override
  protected void createFormContent(IManagedForm mgmtForm)
  {
    ScrolledForm form = mgmtForm.getForm();
    // The input must be set before createContent, because the master block reads the persistence
    // config from the form input when it is constructed.
    mgmtForm.setInput(((PersistenceConfigEditor) getEditor()).getPersistenceConfig());
    form.setText("Persistence Configuration Editor");
    this.contentBlock.createContent(mgmtForm);
    managedForm = mgmtForm;
    form.addHelpListener(e -> DesignerHelp.persistenceConfigurationEditor());
  }

  @Override
  public void dispose()
  {
    this.contentBlock = null;
    managedForm = null;
    super.dispose();
  }

  /**
   * Both fields are null after dispose, and managedForm is also null until createFormContent runs,
   * so a refresh at those times does nothing.
   */
  void refresh(PersistenceUnit changedUnit)
  {
    if (contentBlock != null)
    {
      contentBlock.refresh(changedUnit);
    }
    if (managedForm!= null)
    {
      managedForm.refresh();      
    }
  }
}
