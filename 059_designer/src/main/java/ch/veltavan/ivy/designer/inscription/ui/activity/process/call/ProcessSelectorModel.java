/*
 * Bundles what the process chooser and the create-process wizard need: the process that contains
 * the calling element, a handler for a chosen process name, a listener for created processes, the
 * calling element and the process kind to offer. Both public constructors derive these values from
 * a ProcessCallConfigurator and delegate to the private one. They differ only in where process
 * creation is sent.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.process.call;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.ProcessNavigationUtil;
import ch.veltavan.ivy.process.config.activity.call.ProcessCallConfigurator;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.activity.ProcessCaller;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.ivy.process.rdm.resource.ProcessCreator;

import java.util.function.Consumer;

public class ProcessSelectorModel {

  public final IProcess process;
  public final Consumer<ProcessName> processSelectionHandler;
  public final ProcessCreator.IProcessCreateListener processCreationParticipant;
  public final ProcessCaller processElement;
  public final ProcessKind processKind;

  /**
   * With this constructor, process creation is handed directly to the configurator's createProcess
   * through a method reference used as the creation listener.
   */
  public ProcessSelectorModel(Consumer<ProcessName> processSelectionHandler, ProcessCallConfigurator configurator) {
    // The calling process is found from the element's root process. The cast requires the element
    // to be a BaseElement and throws ClassCastException if it is not.
    this(ProcessNavigationUtil.getProcess(((BaseElement) configurator.getElement()).getRootProcess()),
            processSelectionHandler,
            configurator::createProcess,
            configurator.getElement(),
            configurator.getProcessKind());
  }
  
  /**
   * Lets the caller supply its own creation listener in place of the configurator's createProcess.
   */
  public ProcessSelectorModel(Consumer<ProcessName> processSelectionHandler,
          ProcessCreator.IProcessCreateListener processCreationParticipant, 
          ProcessCallConfigurator configurator) {
    this(ProcessNavigationUtil.getProcess(((BaseElement) configurator.getElement()).getRootProcess()),
            processSelectionHandler, processCreationParticipant, configurator.getElement(),
            configurator.getProcessKind());
  }

  private ProcessSelectorModel(IProcess process,
          Consumer<ProcessName> processSelectionHandler,
          ProcessCreator.IProcessCreateListener processCreationParticipant, 
          ProcessCaller processElement, 
          ProcessKind processKind) {
    this.process = process;
    this.processSelectionHandler = processSelectionHandler;
    this.processCreationParticipant = processCreationParticipant;
    this.processElement = processElement;
    this.processKind = processKind;
  }
}
