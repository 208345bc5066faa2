/*
 * Role editor page that sets the editor's role configuration as form input, builds the
 * master-details block for roles and opens role configuration help when help is requested on the
 * form.
 */
package ch.veltavan.ivy.designer.role.ui;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.role.DisplayRole;

import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class GeneralRoleFormPage extends FormPage {
    private RoleMasterDetailsBlock block;

    public GeneralRoleFormPage(RoleEditor editor) {
        super(editor, "roleeditor", "Role editor");
    }

    @Override
    protected void createFormContent(final IManagedForm managedForm) {
        super.createFormContent(managedForm);
        managedForm.setInput(((RoleEditor)getEditor()).getRoleConfiguration());
    
        ScrolledForm form = managedForm.getForm();
        form.setText("Role editor");
        block = new RoleMasterDetailsBlock((IModifyable) getEditor());
        block.createContent(managedForm);
        
        form.addHelpListener(e -> DesignerHelp.configRoles());
    }

    protected void refresh(DisplayRole role) {
        // block is only assigned in createFormContent, so a refresh arriving before the content
        // exists skips it instead of failing; the managed form is guarded the same way.
        if (block != null) {
            block.refresh(role);
        }
        if (getManagedForm() != null) {
            getManagedForm().refresh();
        }
    }
}
