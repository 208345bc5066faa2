package ch.veltavan.ivy.bpm.engine.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.internal.BpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.event.IEventPublisher;
import ch.veltavan.ivy.bpm.engine.restricted.statistic.IExecutionStatistic;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.request.IRequestHandler;

import com.google.inject.ImplementedBy;

import java.util.List;
import java.util.Set;

/**
 * The Bpm Engine manager creates an Bpm Engine for an ivy model.
 * If an already existing engine has been created for the same model version it will return the same engine again.
 */
@ImplementedBy(BpmEngineManager.class)
public interface IBpmEngineManager extends IRequestHandler, IManager {

  /**
   * Gets the BpmEngine for a specified process modelversion.
   *
   * @param processModelVersion the process modelversion for which the BpmEngine should be found. Must not be null.
   * 
   * @return Bpm engine for given model version, not null
   * @throws ProcessModelVersionNotFoundException if processModelVersion
   *         is not registered.
   */
  IBpmEngine getBpmEngine(IProcessModelVersion processModelVersion);
  
  /**
   * Gets the BpmEngine for a specified process model version only if it was already created. 
   * Otherwise it will return <code>null</code>.
   * 
   * @param processModelVersion the process modelversion for which the BpmEngine should be found.
   * 
   * @return Bpm engine or <code>null</code>
   */
  IBpmEngine getBpmEngineIfExists(IProcessModelVersion processModelVersion);

  
  /**
   * Returns all engines which are required by the given process model version.
   * Only the engine directly needed, not the indirect dependencies of another connected version.
   * 
   * @param processModelVersion a version for which all required engines have to be found.
   * 
   * @return all required engines, not null
   */
  Set<IBpmEngine> getRequiredBpmEngines(IProcessModelVersion processModelVersion);
  
  /**
   * Finds all currently running BpmEngines.
   * 
   * @return a list of all currently running BpmEngines, not null
   */
  List<IBpmEngine> getBpmEngines();

  IEventPublisher getEventPublisher();
  
  /**
   * Gives access to current execution statistic informations. If there is no running ivy.bpm engine this
   * returns null;
   *
   * @return details of an execution, or <code>null</code> if the engine is not started
   */
  IExecutionStatistic getExecutionStatistic();

  /**
   * The starter receives a process model version whose engine is to be started.
   */
  void setBpmEngineStarter(IBpmEngineStarter bpmEngineStarter);

  /**
   * Request the manager to start an engine for the process model version as soon as possible.
   * If the engine should be started within this request, the requestHandler has to be triggered
   * via {@code Ivy.requestHandler().requestHandler()}.
   * 
   * @param processModelVersion a version for which the engine is requested to start, not null
   */
  void requestEngineStart(IProcessModelVersion processModelVersion);

  /**
   * Gets the singleton instance
   * 
   * @return the instance
   */
  static IBpmEngineManager instance() {
    // Resolved from the global injector on every call. ImplementedBy makes BpmEngineManager the
    // default unless another binding exists.
    return DiCore.getGlobalInjector().getInstance(IBpmEngineManager.class);
  }
}
