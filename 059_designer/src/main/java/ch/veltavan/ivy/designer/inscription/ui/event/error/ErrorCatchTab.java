/*
 * Supplies the "Error" tab for an error catcher event, where the user edits the error code to
 * catch. The UI model wraps the configurator and holds the errorCode text model.
 * createUiAndBindToModel builds the composite, gives its error code field the project, and binds
 * the model to the field's text widget. synchronizeNameTo can then tie the name tab to that same
 * model. main opens the bare composite in a test shell.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.error;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.inscription.ui.common.error.ErrorCodeTextComposite;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameSynchronizer;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTabUiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.guiComponents.swt.dialogs.error.ErrorCodeSearchDialog;
import ch.veltavan.ivy.process.config.event.error.ErrorCatchConfigurator;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.swt.shell.RootTestShell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ErrorCatchTab extends AbstractUiModelSwtInscriptionTab<ErrorCatchUiTabModel> implements
        UiModelInscriptionTab {

  public ErrorCatchTab(ErrorCatchConfigurator configurator) {
    super(new ErrorCatchUiTabModel(configurator));
  }

  @Override
  public String getTabName() {
    return "Error";
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder) {
    ErrorCatchTabComposite ui = new ErrorCatchTabComposite(parent);
    // The project is derived from the configurator's project through IProcessModelVersion and is
    // handed to the error code field before any binding takes place.
    IIvyProject ivyProject = IIvyProject.of(IProcessModelVersion.of(model.configurator.project));
    ui.errorCode.setIvyProject(ivyProject);
    // The binding targets the inner text widget, not the wrapping composite, so typed text reaches
    // the model's setter.
    binder.bind(model.errorCode).to(ui.errorCode.text);
    return ui;
  }

  /**
   * Layout-only widget tree. It has no model knowledge; the tab wires it up after construction.
   */
  private static class ErrorCatchTabComposite extends Composite {

    private final ErrorCodeTextComposite errorCode;

    ErrorCatchTabComposite(Composite parent) {
      super(parent, SWT.NONE);
      // Two columns: the label on the left, and on the right the error code field, which fills and
      // grabs horizontal space so it stretches with the tab.
      setLayout(new GridLayout(2, false));
      Label lblErrorCode = new Label(this, SWT.NONE);
      lblErrorCode.setAlignment(SWT.LEFT);
      lblErrorCode.setText("Error Code to catch");
      // The catcher search filter is used here, while the thrower composite uses createForThrower.
      errorCode = new ErrorCodeTextComposite(this, SWT.NONE, ErrorCodeSearchDialog.ErrorCodeSearchFilter.createForCatcher());
      errorCode.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }
  }

  /**
   * Keeps the name tab's name in step with the catcher's raw error code, and only changes of the
   * errorCode model trigger it. The name tab's content model must be a
   * NameTabUiModel.
   */
  public void synchronizeNameTo(NameTab nameTab) {
    NameSynchronizer.create(model.configurator.getElement(), nameTab.getTabContentModel().name)
    .listenOn(model.errorCode)
    .nameSupplier(catchEvent -> catchEvent.getErrorCode().getRawCode())
    .toNameSynchronizer()
    .install();
  }

  public static void main(String[] args) {
    // This shows only the composite, with no model or binding, for looking at the layout.
    RootTestShell.run(ErrorCatchTabComposite::new);
  }

}
