/*
 * Immutable holder that pairs an element's configuration with the executor class that runs it, and
 * optionally with a ready executor instance. The three static factories are the only way to build
 * one, since both constructors are private.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

public class BpmnElementMetaInfo<C, E extends IBpmnElementExecutor<C>> implements IBpmnElementMetaInfo<C, E>
{

  private final Class<E> executorClass;
  private final C elementConfiguration;
  private final E executor;

  private BpmnElementMetaInfo(C config, Class<E> executorClass)
  {
    this(config, executorClass, null);
  }

  private BpmnElementMetaInfo(C config, Class<E> executorClass, E executor)
  {
    this.elementConfiguration = config;
    this.executorClass = executorClass;
    this.executor = executor;
  }

  @Override
  public C getConfig()
  {
    return this.elementConfiguration;
  }

  @Override
  public Class<E> getExecutorClass()
  {
    return this.executorClass;
  }

  @Override
  public E getExecutor()
  {
    return this.executor;
  }

  /**
   * For executors typed on Void, which take no configuration: config and executor are both null,
   * so only the class is set.
   */
  public static <E extends IBpmnElementExecutor<Void>> IBpmnElementMetaInfo<Void, E> create(Class<E> executorClass)
  {
    return new BpmnElementMetaInfo<>(null, executorClass);
  }

  public static <C, E extends IBpmnElementExecutor<C>> IBpmnElementMetaInfo<C, E> create(C config, Class<E> executorClass)
  {
    return new BpmnElementMetaInfo<>(config, executorClass);
  }

  /**
   * The class is taken from the instance at runtime, so for a subclass instance getExecutorClass
   * returns that subclass; config stays null.
   */
  public static <E extends IBpmnElementExecutor<Void>> IBpmnElementMetaInfo<Void, E> create(E executor)
  {
    return new BpmnElementMetaInfo<>(null, (Class<E>) executor.getClass(), executor);
  }

}
