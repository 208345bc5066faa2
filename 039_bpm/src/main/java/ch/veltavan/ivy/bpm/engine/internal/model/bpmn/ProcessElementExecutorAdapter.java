/*
 * Shared base for the BPMN adapters. It holds the element's meta info and resolves its executor,
 * preferring an executor held by the meta info and otherwise asking the global injector for an
 * instance of the executor class.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.bpmn;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.bpm.engine.internal.model.IProcessElementExecutorAdapter;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;

public abstract class ProcessElementExecutorAdapter<C, E extends IBpmnElementExecutor<C>> implements IProcessElementExecutorAdapter
{
  protected IBpmnElementMetaInfo<C, E> info;
  private final DiInjector injector;

  ProcessElementExecutorAdapter(IBpmnElementMetaInfo<C,E> info)
  {
    this.info = info;
    // The global injector is captured once at construction and used for every later lookup.
    this.injector = DiCore.getGlobalInjector();
  }

  public E getBpmnExecutor()
  {
    E executor = info.getExecutor();
    if (executor == null)
    {
      // Without a preset executor, each call performs a new injector lookup.
      executor = injector.getInstance(info.getExecutorClass());
    }
    return executor;
  }

  public C getConfig()
  {
    // Returns null when no meta info is set, instead of failing.
    if (info == null) {
      return null;
    }

    return info.getConfig();
  }

  public IBpmnElementMetaInfo<C, E> getInfo()
  {
    return info;
  }
}
