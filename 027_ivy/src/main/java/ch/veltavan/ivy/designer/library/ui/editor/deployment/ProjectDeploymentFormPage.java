/*
 * Form-editor page titled "Deployment" that hosts the deployment details section.
 * createFormContent fills the header toolbar with graph, POM, update and auto-import actions, adds
 * a DeploymentDetailPart to the managed form, and then sets the editor's library configuration as
 * the form input, which reaches the part through setFormInput. The editor must be a LibraryEditor
 * that also implements IModifyable, as both casts require.
 */
package ch.veltavan.ivy.designer.library.ui.editor.deployment;

import ch.veltavan.ivy.designer.library.ui.editor.AutoImportAction;
import ch.veltavan.ivy.designer.library.ui.editor.LibraryEditor;
import ch.veltavan.ivy.designer.library.ui.editor.OpenPomEditorAction;
import ch.veltavan.ivy.designer.library.ui.editor.UpdateProjectAction;
import ch.veltavan.ivy.designer.library.ui.graph.OpenProjectGraphAction;
import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.library.ILibraryConfiguration;

import org.eclipse.jface.action.Separator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class ProjectDeploymentFormPage extends FormPage {

  public ProjectDeploymentFormPage(LibraryEditor editor) {
    super(editor, "ivy.project.deployment", "Deployment");
  }

  @Override
  protected void createFormContent(final IManagedForm managedForm) {
    ScrolledForm form = managedForm.getForm();
    form.setText("Project Deployment Descriptor");
    form.getToolBarManager()
      .add(new OpenProjectGraphAction() {
        @Override
        protected ILibraryConfiguration getLibrary() {
          return ((LibraryEditor)ProjectDeploymentFormPage.this.getEditor()).getLibraryConfiguration();
        }
      });
    form.getToolBarManager()
      .add(new OpenPomEditorAction() {
        @Override
        public IEditorInput getEditorInput() {
          return ProjectDeploymentFormPage.this.getEditorInput();
        }
      });
    form.getToolBarManager().add(new Separator());
    form.getToolBarManager().add(new UpdateProjectAction(this));
    form.getToolBarManager().add(new AutoImportAction(this));
    // The header toolbar is only redrawn here, after all actions and the separator have been
    // added.
    form.updateToolBar();
    managedForm.getToolkit().decorateFormHeading(form.getForm());

    form.getBody().setLayout(new GridLayout());
    DeploymentDetailPart deploymentDetailPart = new DeploymentDetailPart((IModifyable)getEditor(),
            form.getBody(), managedForm.getToolkit());
    deploymentDetailPart.getSection().setLayoutData(new GridData(GridData.FILL_BOTH));
    // The part is registered before setInput, so it receives the configuration in its
    // setFormInput.
    managedForm.addPart(deploymentDetailPart);
    managedForm.setInput( ((LibraryEditor)getEditor()).getLibraryConfiguration());

    form.addHelpListener((e) -> DesignerHelp.deploymentDescriptorEditor());
  }

  /**
   * The managed form is null until the page content has been created, so a refresh before that
   * does nothing.
   */
  public void refresh() {
    IManagedForm form = getManagedForm();
    if (form != null) {
      form.refresh();
    }
  }
}
