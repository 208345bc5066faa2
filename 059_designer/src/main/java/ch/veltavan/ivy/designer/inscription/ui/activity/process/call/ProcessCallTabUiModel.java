/*
 * Holds the UI models behind the process call tab and connects them to the configurator and its
 * element. The constructor builds the process model, the start combo and the mapping-code model
 * and adds each as a child of the tab model. All three validate through one shared
 * UiModelValidation that runs a ProcessCallValidator for each check. Picking or creating a process
 * goes through the configurator, then refreshes the process and start models and revalidates the
 * process.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.process.call;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.designer.inscription.ui.masks.DecoratorUpdater;
import ch.veltavan.ivy.designer.inscription.ui.model.UiTabModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.activity.call.ProcessCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.ProcessCallValidator;
import ch.veltavan.ivy.process.config.activity.call.StartMethod;
import ch.veltavan.ivy.process.model.element.activity.ProcessCaller;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreator;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiMappingCodeModel;
import ch.veltavan.ui.model.UiComboModel;
import ch.veltavan.ui.model.UiWidgetModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class ProcessCallTabUiModel {

  public final UiTabModel tab = new UiTabModel();
  
  public final ProcessStartComposite.TargetProcessComposite.UiModel processModel; 
  public final UiComboModel<StartMethod> startMethod;
  public final UiMappingCodeModel mappingCode;
  
  public final ProcessCallConfigurator configurator;
  private final UiModelValidation<ProcessCallValidator> modelValidation;
  
  ProcessCallTabUiModel(ProcessCallConfigurator configurator) {
    this.configurator = configurator;
    
    // The shared validation builds a new ProcessCallValidator from the configurator and the given
    // result each time a check runs.
    this.modelValidation = new UiModelValidation<>(result ->new ProcessCallValidator(configurator, result) );
    // The process model must exist before createStartMethod and createMappingCode run. Those
    // methods pass processModel and startMethod to dependsOnValueOf, and a field that is not yet
    // assigned would still be null there.
    this.processModel = createProcess();
    tab.addChild(processModel);
      
    this.startMethod = createStartMethod();
    tab.addChild(startMethod);
      
    this.mappingCode = createMappingCode();
    tab.addChild((UiWidgetModel) mappingCode);
  }

  private UiMappingCodeModel createMappingCode() {
    // Reads and writes the element's parameters directly and is refreshed when the start method
    // changes.
    return new IvyUiModelFactory().mappingCode(
            configurator.getElement()::getParameters,
            configurator.getElement()::setParameters,
            configurator.callModel)
          .withValidator(modelValidation.createValidatorWith(ProcessCallValidator::validateParamScripts))
          .dependsOnValueOf(startMethod);
  }

  private UiComboModel<StartMethod> createStartMethod() {
    Supplier<StartMethod> get = this.configurator::getStartMethod;
    Consumer<StartMethod> set = this::setStartMethod;
    UiComboModel.ListSupplier<StartMethod> methods = this.configurator::getStartMethods;
    Supplier<ValidationState> validate = () -> modelValidation.validateWith(ProcessCallValidator::validateStartMethod);
    // The start list is reloaded whenever the process model changes, and null is the default
    // value.
    return new IvyUiModelFactory().<StartMethod>combo(get, set, methods)
            .dependsOnValueOf(processModel)
            .withDefaultValue(null)
            .withValidator(validate);
  }
  
  private ProcessStartComposite.TargetProcessComposite.UiModel createProcess() {
    var get = ((Supplier<ProcessCallSignature>) (configurator.getElement())::getCallTarget);
    Supplier<ValidationState> validate = () -> modelValidation.validateWith(ProcessCallValidator::validateProcess);
     
    var selector = new ProcessSelectorModel(this::selectProcess, this::selectCreatedProcess, configurator);
    var model = new ProcessStartComposite.TargetProcessComposite.UiModel(get, selector);
    model.withValidator(validate);
    return model;
  }

  /**
   * Keeps the process name of the current call target and replaces only its signature. For
   * example, a target of process P with an old signature becomes P with the signature of
   * startEvent.
   */
  private void setStartMethod(StartMethod startEvent) {
    var element = configurator.getElement();
    var process = element.getCallTarget().getProcessName();
    element.setCallTarget(new ProcessCallSignature(process, startEvent.getSignature()));
  }

  /**
   * The process text is refreshed first, then the start list for the new process, and last the
   * process validation.
   */
  private void selectProcess(ProcessName targetProcess) {
    configurator.selectProcess(targetProcess);
    processModel.updateFromModel();
    startMethod.updateFromModel();
    processModel.runValidation();
  }

  private void selectCreatedProcess(ProcessCreator.ProcessCreationParameters params) {
    configurator.createProcess(params);
    // Selection is queued with executeAsyncOnUiThread, so it runs on the UI thread after
    // createProcess has returned. It uses a name built from the creation parameters' name and
    // namespace.
    SwtRunnable.executeAsyncOnUiThread(() -> selectProcess(new ProcessName(params.getName(), params.getNamespace())));
  }

  /**
   * Only the start combo reports its changes to the decorator updater.
   */
  public void wireDecoratorUpdater(DecoratorUpdater decoratorUpdater) {
    startMethod.addUiModelListener(decoratorUpdater);
    
  }
}
