package ch.veltavan.ivy.designer.webserviceui.restricted;

import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Base of a details page of the web service editor. The page's sections write their changes to the
 * editor's model themselves, so the page holds no dirty state of its own and has nothing to
 * commit.
 */
public abstract class AbstractDetailsPage implements IDetailsPage {

  private final WebServiceEditor editor;
  private IManagedForm managedForm;

  protected AbstractDetailsPage(WebServiceEditor editor) {
    this.editor = editor;
  }

  @Override
  public void initialize(IManagedForm form) {
    this.managedForm = form;
  }

  protected WebServiceEditor getEditor() {
    return editor;
  }

  /**
   * The toolkit of the managed form; available once the page is initialized.
   */
  protected FormToolkit getFormToolkit() {
    return managedForm.getToolkit();
  }

  @Override
  public void dispose() {
    // the controls are disposed with their parent
  }

  @Override
  public boolean isDirty() {
    return false;
  }

  @Override
  public void commit(boolean onSave) {
    // nothing to commit, the sections write through
  }

  @Override
  public boolean setFormInput(Object input) {
    return false;
  }

  @Override
  public void setFocus() {
    // no control to focus in particular
  }

  @Override
  public boolean isStale() {
    return false;
  }
}
