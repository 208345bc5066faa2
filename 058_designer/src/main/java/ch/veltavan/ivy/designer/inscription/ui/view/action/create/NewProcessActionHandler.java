/*
 * Handles the "newProcess" action for a process-calling element. It builds the element's
 * configurator from the project model and opens the process creation wizard only when that
 * configurator is a ConfigurableProcessCall, preset to its process kind. When the wizard delivers
 * creation parameters, the process is created, the caller is pointed at its default start,
 * parameters are mapped and the calling process is marked changed.
 */
package ch.veltavan.ivy.designer.inscription.ui.view.action.create;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.designer.inscription.ui.view.action.SwtInscriptionActionHandler;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.guiComponents.swt.dialogs.processsearch.ProcessCreateWizardBuilder;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.lsp.common.action.ActionContext;
import ch.veltavan.ivy.process.config.activity.call.ProcessCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.ProcessCallParameterMapper;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorFactory;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.activity.ProcessCaller;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreator;

@SuppressWarnings("restriction")
public class NewProcessActionHandler extends SwtInscriptionActionHandler
{
  private static final String ID = "newProcess";

  @Override
  public String kindId()
  {
    return ID;
  }

  @Override
  protected void swtRunnable(ElementSelection<BaseElement> selection, ActionContext action)
  {
    BaseElement baseElement = selection.element().get();
    // Elements that are not ProcessCallers end the action.
    if (!(baseElement instanceof ProcessCaller))
    {
      return;
    }
    var processCaller = (ProcessCaller)baseElement;
    IProcess process = selection.rdm().get();
    // The configurator is built against the model of the project that owns selection.pmv().
    var processCallerConfig = ElementConfiguratorFactory.create(processCaller, ElementConfiguratorContext.of(Project.of(selection.pmv().get()).model()));
    // Callers whose configurator is not a ConfigurableProcessCall get no wizard, and nothing
    // changes.
    if (!(processCallerConfig instanceof ProcessCallConfigurator.ConfigurableProcessCall))
    {
      return;
    }
    var configProcessCall = (ProcessCallConfigurator.ConfigurableProcessCall)processCallerConfig;

    // This one configurator supplies the wizard's process kind and, later, the process creation
    // and the start lookup.
    var configurator = configProcessCall.toProcessCallConfigurator();

    ProcessCreateWizardBuilder.create(EclipseUiUtil.getShell())
    .processKind(configurator.getProcessKind())
    .callingProcess(process)
    .addListener(params -> {
      selectCreatedProcess(processCaller, configurator, params);
      fireChange(process);
    }).open();
  }

  /**
   * The process is created first. Then its default start method is looked up by a ProcessName
   * built from the wizard's name and namespace and set as the call target. Finally the creation
   * mappings are applied to the caller.
   */
  private void selectCreatedProcess(ProcessCaller processCaller, ProcessCallConfigurator configurator, ProcessCreator.ProcessCreationParameters params)
  {
    configurator.createProcess(params);
    processCaller.setCallTarget(configurator.getDefaultStartMethodForProcess(new ProcessName(params.getName(), params.getNamespace())));
    new ProcessCallParameterMapper(processCaller).mapParams(params.getProcessCreationMappings());
  }

}
