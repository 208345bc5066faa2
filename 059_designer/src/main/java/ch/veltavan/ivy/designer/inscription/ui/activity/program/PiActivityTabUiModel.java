/*
 * Holds the UI state of the program interface start tab: Java class, error and timeout models.
 * Each is built from a matching view of the configurator and registered as a child of one tab
 * model, which the tab hands to the editor.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.program;

import ch.veltavan.ivy.designer.inscription.ui.common.program.JavaClassModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.process.config.activity.pi.ProgramInterfaceConfigurator;
import ch.veltavan.ivy.process.model.element.activity.ProgramInterface;

public class PiActivityTabUiModel extends UiModel<ProgramInterface, ProgramInterfaceConfigurator>
{
  /**
   * Field initialisers run before the constructor body, so the child models below can register
   * with this tab model.
   */
  public final UiTabModel tabModel = new UiTabModel();
  public final JavaClassModel javaModel;
  public final ProgramErrorModel errorModel;
  public final ProgramTimeoutModel timeoutModel;

  PiActivityTabUiModel(ProgramInterfaceConfigurator configurator)
  {
    super(configurator);
    javaModel =
            new JavaClassModel(configurator.toJavaBeanConfigurator(), tabModel);
    errorModel =
            new ProgramErrorModel(configurator.toProgramExceptionConfigurator(), tabModel);
    timeoutModel =
            new ProgramTimeoutModel(configurator.toTechnicalTimeoutConfigurator(), tabModel);
  }

}
