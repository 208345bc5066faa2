/*
 * Supplies the "Error" tab for an error-throwing element, with an error code field and an error
 * cause expression editor. The UI model is created from the configurator in the constructor.
 * createUiAndBindToModel builds ErrorThrowerTabComposite, gives the code field the project, and
 * binds both models. synchronizeNameTo lets the name tab follow the code, and main previews the
 * bare composite.
 */
package ch.veltavan.ivy.designer.inscription.ui.event.error;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameSynchronizer;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTab;
import ch.veltavan.ivy.designer.inscription.ui.common.name.NameTabUiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.AbstractUiModelSwtInscriptionTab;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModelInscriptionTab;
import ch.veltavan.ivy.process.config.event.error.ErrorThrowerConfigurator;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.ui.model.swt.IvySwtBinder;
import ch.veltavan.swt.shell.RootTestShell;

import org.eclipse.swt.widgets.Composite;

public class ErrorThrowerTab extends AbstractUiModelSwtInscriptionTab<ErrorThrowerUiTabModel>
        implements UiModelInscriptionTab {

  protected ErrorThrowerTab(ErrorThrowerConfigurator errorThrowerConfigurator) {
    super(new ErrorThrowerUiTabModel(errorThrowerConfigurator));
  }

  @Override
  public String getTabName() {
    return "Error";
  }

  @Override
  protected Composite createUiAndBindToModel(Composite parent, IvySwtBinder binder) {
    ErrorThrowerTabComposite ui = new ErrorThrowerTabComposite(parent);
    // The project is resolved from the configurator's project, as in the catcher tab, and must be
    // set on the field before it is used.
    IIvyProject ivyProject = IIvyProject.of(IProcessModelVersion.of(model.configurator.project));
    ui.errorCode.setIvyProject(ivyProject);
    // The error code binds to the field's inner text widget, while the cause binds to the script
    // editor as a whole.
    binder.bind(model.errorCode).to(ui.errorCode.text);
    binder.bind(model.errorCause).to(ui.errorCause);
    return ui;
  }

  /**
   * The name follows the raw code of the element's error definition, and is refreshed only when
   * the errorCode model changes. The name tab's content model must be a NameTabUiModel.
   */
  public void synchronizeNameTo(NameTab nameTab) {
    // The supplier reads the code from the element's error definition, not from the text model, so
    // the name reflects what the setter stored.
    NameSynchronizer.create(model.configurator.getElement(), nameTab.getTabContentModel().name)
            .listenOn(model.errorCode)
            .nameSupplier(element -> element.getErrorDefinition().getErrorCode().getRawCode())
            .toNameSynchronizer()
            .install();
  }

  public static void main(String[] args) {
    // This opens only the layout in a test shell, with no model attached.
    RootTestShell.run(ErrorThrowerTabComposite::new);
  }

}
