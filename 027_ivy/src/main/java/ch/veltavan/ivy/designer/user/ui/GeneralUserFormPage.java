/*
 * Form page that shows the user configuration through a master-details block. When created, it
 * sets the editor's user configuration as form input, titles the form, and lets the block build
 * its content. It also ties the form's help request to the user configuration help. refresh passes
 * a changed user to the block and, once the form exists, refreshes the whole managed form.
 */
package ch.veltavan.ivy.designer.user.ui;

import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.user.IUser;

import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * The editor part to display and edit user data.
 */
public class GeneralUserFormPage extends FormPage
{
  private final UserMasterDetailsBlock fContentBlock;
  /**
   * Stays null until createFormContent runs, which is why refresh checks it.
   */
  private IManagedForm fManagedForm;

  /**
   * Constructor. 
   * 
   * @param editor the associated editor.
   * 
   */
  public GeneralUserFormPage(UserEditor editor)
  {
    // Page id and title handed to the form editor.
    super(editor, "usereditor", "User Editor");

    fContentBlock = new UserMasterDetailsBlock(editor);
  }

  /**
   * @see org.eclipse.ui.forms.editor.FormPage#createFormContent(org.eclipse.ui.forms.IManagedForm)
   */
  @Override
  protected void createFormContent(final IManagedForm managedForm)
  {
    final ScrolledForm form = managedForm.getForm();
    managedForm.setInput(((UserEditor) getEditor()).getUserConfiguration());
    
    form.setText("User Editor");
    
    fContentBlock.createContent(managedForm);

    // Kept so that later refresh calls can redraw this form.
    fManagedForm = managedForm;
    
    form.addHelpListener(e -> DesignerHelp.configUsers());
  }
  
  void refresh(IUser changedUser)
  {
    fContentBlock.refresh(changedUser);
    // Before the page content exists, refresh updates only the block.
    if (fManagedForm != null)
    {
      fManagedForm.refresh();
    }
  }

}
