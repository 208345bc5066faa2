package ch.veltavan.ivy.bpmn2.modeller;

import ch.veltavan.ivy.bpmn2.IvyBpmnProcessModel;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.log.Logger;

import java.awt.Dimension;

import org.apache.log4j.Level;

/**
 * Holds the shared state of a conversion:<br> 
 * - the created module, <br> 
 * - the facade<br> 
 * - the processManager for interacting with the managers<br> 
 * - the used bpmn2 model to make conversion from<br>
 */
public class ConverterEnvironment {
  /**
   * Holds one conversion's shared state. An instance without a module only serves reading the BPMN
   * model.
   */
  private static final Logger LOGGER = Logger.getPackageLogger(ConverterEnvironment.class);

  private final IProcessConfigurator processConfigurator;
  private final IvyBpmnProcessModel bpmnModel;
  private final IProjectProcessManager processManager;
  private final ComponentModule mod;
  private final ZObject processZObject;
  private final ModellerImportOptions options;
  private boolean warningsWereLogged = false;

  /**
   * create converter from preset contents<br>
   * @param processConfigurator 
   * @param processManager
   * @param bpmnModel
   * @param options
   */
  ConverterEnvironment(IProcessConfigurator processConfigurator, IProjectProcessManager processManager, IvyBpmnProcessModel bpmnModel, ModellerImportOptions options) {
    // The module is null here, so processZObject stays null, and getProcessZClass would throw on
    // the null module.
    this(processConfigurator, processManager, bpmnModel, options, null);
  }

  /**
   * create converter from environment and a given module<br>
   * @param inEnv
   * @param mod
   */
  ConverterEnvironment(ConverterEnvironment inEnv, ComponentModule mod) {
    // Copies every setting of inEnv except the warning flag, which starts false again. Warnings
    // logged through inEnv are not reported by the new environment.
    this(inEnv.getProcessConfigurator(), inEnv.getProcessManager(), inEnv.getBpmnModel(), inEnv.getOptions(), mod);
  }
  
  ConverterEnvironment(IProcessConfigurator processConfigurator, IProjectProcessManager processManager, IvyBpmnProcessModel bpmnModel, ModellerImportOptions options, ComponentModule mod) {
    this.processConfigurator = processConfigurator;
    this.processManager = processManager;
    this.bpmnModel = bpmnModel;
    this.options = options;
    this.mod = mod;
    // Needs the facade, so processManager must already be assigned above this line.
    this.processZObject = (mod != null) ? mod.getRootZObject(getZFacade()) : null;
  }

  /**
   * To easily see the elements of the converted module
   * @return bpmnModel which was used for generation
   */
  public IvyBpmnProcessModel getBpmnModel() {
    return bpmnModel;
  }

  public IProcessConfigurator getProcessConfigurator() {
    return processConfigurator;
  }
  
  /**
   * Facade: use this for delegating requests to the engine 
   */
  public ZFacade getZFacade() {
    // Read from processManager on every call, not cached.
    return processManager.getZFacade();
  }

  /**
   * ZClass: use this for creating ZObjects and read/update with Fields and Elements
   */
  public ZClass getProcessZClass() {
    return mod.getProcessZClass();
  }

  /**
   * ZObject: this represents the process
   */
  public ZObject getProcessZObject() {
    return processZObject;
  }

  /**
   * ProcessBuilder: this is a more convenient way to configure the zproxy object<br>
   * use this if possible more powerful to set/change/get values
   */
  public ch.veltavan.ivy.components.ProcessBuilder getProcessBuilder() {
    // A new builder is created on each call.
    return new ch.veltavan.ivy.components.ProcessBuilder(getZFacade(), mod);
  }

  public IProjectProcessManager getProcessManager() {
    return processManager;
  }

  /**
   * Just the created module
   * @return this is the target module which will be filled here.
   */
  public ComponentModule getMod() {
    return mod;
  }

  /**
   * Use these options to set the import behaviour
   */
  public ModellerImportOptions getOptions() {
    return options;
  }

  /**
   * Ivy's default GridSize (8px, 8px)
   */
  public Dimension getGridSize() {
    return options.getGridSize();
  }
  
  /**
   * logs to Logger and remembers whether a warning or higher was logged
   */
  public void log(Level level, String message, Throwable ex) {
    // Only WARN and above set the flag, and nothing ever resets it.
    if (level.isGreaterOrEqual(Level.WARN)) {
      this.warningsWereLogged = true;
    }
    LOGGER.log(level, message, ex);
  }
  
  /**
   * true if any WARN message has been logged
   */
  public boolean hasLogWarnings() {
    return warningsWereLogged;
  }
}
