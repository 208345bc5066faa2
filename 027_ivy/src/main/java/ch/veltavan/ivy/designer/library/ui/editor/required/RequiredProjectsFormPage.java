/*
 * Builds the "Required Projects" page of the library editor. createFormContent titles the form and
 * fills its toolbar with graph, POM, update and auto-import actions. It then creates the
 * master/details block, and only after that sets the editor's library configuration as form input.
 * refresh forwards to the managed form once the page content exists.
 */
package ch.veltavan.ivy.designer.library.ui.editor.required;

import ch.veltavan.ivy.designer.library.ui.editor.AutoImportAction;
import ch.veltavan.ivy.designer.library.ui.editor.LibraryEditor;
import ch.veltavan.ivy.designer.library.ui.editor.OpenPomEditorAction;
import ch.veltavan.ivy.designer.library.ui.editor.UpdateProjectAction;
import ch.veltavan.ivy.designer.library.ui.graph.OpenProjectGraphAction;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.library.ILibraryConfiguration;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class RequiredProjectsFormPage extends FormPage {

  private RequiredProjectsMasterDetailsBlock block;

  public RequiredProjectsFormPage(LibraryEditor editor) {
    super(editor, "ivy.project.dependencies", "Required Projects"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  @Override
  protected void createFormContent(final IManagedForm _managedForm) {
    super.createFormContent(_managedForm);

    final ScrolledForm form = _managedForm.getForm();
    form.setText("Project Deployment Descriptor");

    IToolBarManager toolBar = form.getToolBarManager();
    contributetoolbarActions(toolBar);

    form.updateToolBar();

    FormToolkit toolkit = _managedForm.getToolkit();
    toolkit.decorateFormHeading(form.getForm());

    // The casts require the page's editor to implement IModifyable and to be a LibraryEditor.
    this.block = new RequiredProjectsMasterDetailsBlock((IModifyable) getEditor());
    this.block.createContent(_managedForm);

    // Input is set after createContent because the master part added by the block loads its table
    // from this input in setFormInput.
    _managedForm.setInput(((LibraryEditor) getEditor()).getLibraryConfiguration());
    form.addHelpListener(e -> DesignerHelp.deploymentDescriptorEditor());
  }

  private void contributetoolbarActions(IToolBarManager toolBar) {
    // Each call asks the editor for its current library configuration instead of keeping one
    // captured when the toolbar was built.
    toolBar.add(new OpenProjectGraphAction() {
      @Override
      protected ILibraryConfiguration getLibrary() {
        return ((LibraryEditor) RequiredProjectsFormPage.this.getEditor()).getLibraryConfiguration();
      }
    });
    toolBar.add(new OpenPomEditorAction() {
      @Override
      public IEditorInput getEditorInput() {
        return RequiredProjectsFormPage.this.getEditorInput();
      }
    });
    toolBar.add(new Separator());
    toolBar.add(new UpdateProjectAction(this));
    toolBar.add(new AutoImportAction(this));
  }

  public void refresh() {
    // There is no managed form until the page content has been created, so an earlier refresh does
    // nothing.
    if (getManagedForm() != null) {
      getManagedForm().refresh();
    }
  }
}
