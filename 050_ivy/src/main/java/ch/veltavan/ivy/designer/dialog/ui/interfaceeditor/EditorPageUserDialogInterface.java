/*
 * Builds the single form page of the user dialog interface editor, which holds one
 * UserDialogInterfacePart that fills the scrolled body. Registering the part and then setting the
 * descriptor as form input hands the model to the part through its setFormInput. The editor calls
 * refresh to redraw the form, which works only once the page content exists.
 */
package ch.veltavan.ivy.designer.dialog.ui.interfaceeditor;

import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.dialog.configuration.IUserDialogDescriptor;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class EditorPageUserDialogInterface extends FormPage
{

  private final IUserDialogDescriptor model;

  public EditorPageUserDialogInterface(UserDialogInterfaceEditor editor, IUserDialogDescriptor model)
  {
    // The second argument is the page id and the third is the tab title.
    super(editor, "userdialoginterfaceeditor", "User Dialog Interface"); //$NON-NLS-1$ //$NON-NLS-2$
    this.model = model;
  }

  @Override
  protected void createFormContent(IManagedForm managedForm)
  {
    ScrolledForm form = managedForm.getForm();
    form.setText("User Dialog Interface");
    form.getBody().setLayout(new GridLayout());

    UserDialogInterfacePart userDialogInterfacePart =
            new UserDialogInterfacePart(form.getBody(), managedForm, model,
                    Section.TITLE_BAR);
    userDialogInterfacePart.getSection().setLayoutData(new GridData(GridData.FILL_BOTH));

    // The part must be added before setInput, otherwise it would not receive the descriptor
    // through setFormInput.
    managedForm.addPart(userDialogInterfacePart);
    managedForm.setInput(model);
    form.addHelpListener(e -> DesignerHelp.userDialogConcept());
  }

  void refresh()
  {
    IManagedForm form = getManagedForm();
    // getManagedForm stays null until the page's controls are created, so a refresh before the
    // page is first shown does nothing.
    if (form != null)
    {
      form.refresh();
    }
  }
}
