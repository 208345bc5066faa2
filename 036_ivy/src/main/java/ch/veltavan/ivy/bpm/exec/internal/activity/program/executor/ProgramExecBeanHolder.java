/*
 * Process-element-scoped holder for a ProgramExecutor bean. start and stop go straight to the
 * bean, so setInstance must come first. createBackgroundOperation wraps a
 * ProgramBackgroundOperation with withExecuteAsSessionUser. That operation calls setup and then
 * run. Both switch the thread context class loader to the bean class's own loader while calling
 * into the bean.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program.executor;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.bpm.engine.restricted.background.BackgroundOperationWrapperBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.Timeout;
import ch.veltavan.ivy.bpm.engine.restricted.di.ProcessElementScoped;
import ch.veltavan.ivy.bpm.exec.internal.activity.program.BeanInstanceHolder;
import ch.veltavan.ivy.bpm.exec.internal.activity.program.ProgramInterfaceExecutorConfig;
import ch.veltavan.ivy.bpm.exec.restricted.background.TimeoutEvaluator;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.program.activity.AbortableExecution;
import ch.veltavan.ivy.process.program.activity.ProgramExecution;
import ch.veltavan.ivy.process.program.activity.ProgramExecutor;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import jakarta.inject.Inject;

@ProcessElementScoped
public class ProgramExecBeanHolder implements BeanInstanceHolder<ProgramExecutor>
{

  @Inject
  private BackgroundOperationWrapperBuilder<CompositeObject> wrapperBuilder;
  @Inject
  private ProgramInterfaceExecutorConfig config;
  @Inject
  private DiInjector injector;

  private ProgramExecutor beanInstance;

  @Override
  public void setInstance(ProgramExecutor beanInstance)
  {
    this.beanInstance = beanInstance;
  }

  @Override
  public void start() throws Exception
  {
    beanInstance.start();
  }

  @Override
  public void stop() throws Exception
  {
    beanInstance.stop();
  }

  @Override
  public IBackgroundOperation<CompositeObject> createBackgroundOperation(Object in)
  {
    TimeoutEvaluator timeoutEvaluator = injector.getInstance(TimeoutEvaluator.class);
    Timeout timeout = timeoutEvaluator.evaluate(config.getTimeout());
    // The input must be a CompositeObject, otherwise the cast throws a ClassCastException; the
    // timeout is evaluated from the configured value on each call.
    var operation = new ProgramBackgroundOperation(config.getError(), timeout, (CompositeObject) in, this);
    return wrapperBuilder.withExecuteAsSessionUser().wrap(operation);
  }

  public JavaClass getJavaClass()
  {
    return config.getJavaClass();
  }

  AbortableExecution setup() throws Exception
  {
    // Each call creates a separate execution from the bean.
    return new ThreadContextClassLoaderContext(beanInstance.getClass().getClassLoader()).callInContext(() -> {
      return beanInstance.newExecution();
    });
  }

  void run(ProgramExecution exec) throws Exception
  {
    new ThreadContextClassLoaderContext(beanInstance.getClass().getClassLoader()).executeInContext(() -> {
      // Configuration and context are built anew on each run from a copy of the current user
      // configs, so later changes to that map don't reach the running program.
      var programConfig = new ReadOnlyConfig(config.getUserConfig().configs());
      var programContext = new ProgramContextImpl(programConfig, config.getElement());
      exec.execute(programContext);
    });
  }
}
