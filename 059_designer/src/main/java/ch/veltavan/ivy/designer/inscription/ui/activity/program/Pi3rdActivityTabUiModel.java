/*
 * Holds the UI state of the third-party program interface start tab. It has an error model and a
 * timeout model, each built from its own view of the configurator and each registered as a child
 * of one shared tab model.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.program;

import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.activity.pi.ThirdPartyProgramInterfaceConfigurator;
import ch.veltavan.ivy.process.model.element.activity.ThirdPartyProgramInterface;

public class Pi3rdActivityTabUiModel extends
        UiModel<ThirdPartyProgramInterface, ThirdPartyProgramInterfaceConfigurator>
{
  /**
   * Field initialisers run before the constructor body, so this tab model exists when the child
   * models add themselves to it.
   */
  public final UiTabModel tabModel = new UiTabModel();
  public final ProgramErrorModel errorModel;
  public final ProgramTimeoutModel timeoutModel;

  Pi3rdActivityTabUiModel(ThirdPartyProgramInterfaceConfigurator configurator)
  {
    super(configurator);
    errorModel =
            new ProgramErrorModel(configurator.toProgramExceptionConfigurator(), tabModel);
    timeoutModel =
            new ProgramTimeoutModel(configurator.toTechnicalTimeoutConfigurator(), tabModel);
  }

}
