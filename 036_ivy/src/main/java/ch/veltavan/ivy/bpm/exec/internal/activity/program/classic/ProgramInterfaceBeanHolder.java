/*
 * Process-element-scoped holder for classic program interface beans. createBackgroundOperation
 * gathers the current request, script context and evaluated timeout, then wraps a
 * ProgramInterfaceBackgroundOperation with withExecuteAsSessionUser. When that operation executes
 * it calls perform, which runs the bean with the project class loader as the thread context class
 * loader. The Java class, user settings, error handling and timeout all come from the injected
 * ProgramInterfaceExecutorConfig.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program.classic;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.bpm.engine.restricted.background.BackgroundOperationWrapperBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.Timeout;
import ch.veltavan.ivy.bpm.engine.restricted.di.ProcessElementScoped;
import ch.veltavan.ivy.bpm.exec.internal.activity.program.ProgramInterfaceExecutorConfig;
import ch.veltavan.ivy.bpm.exec.restricted.background.TimeoutEvaluator;
import ch.veltavan.ivy.process.engine.impl.RequestId;
import ch.veltavan.ivy.process.extension.IProcessExtension;
import ch.veltavan.ivy.process.extension.IUserProcessExtension;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import jakarta.inject.Inject;

@ProcessElementScoped
public class ProgramInterfaceBeanHolder extends BeanHolder<IProcessExtension>
{
  @Inject
  private ProgramInterfaceExecutorConfig config;
  @Inject
  private BackgroundOperationWrapperBuilder<CompositeObject> wrapperBuilder;
  @Inject
  private DiInjector injector;

  @Override
  public IBackgroundOperation<CompositeObject> createBackgroundOperation(Object in)
  {
    // Request, script context and timeout evaluator are looked up from the injector on each call
    // rather than held in fields.
    IProcessRequest request = injector.getInstance(IProcessRequest.class);
    IIvyScriptContext ivyScriptContext = injector.getInstance(IIvyScriptContext.class);
    TimeoutEvaluator timeoutEvaluator = injector.getInstance(TimeoutEvaluator.class);
    Timeout timeout = timeoutEvaluator.evaluate(config.getTimeout());
    // The request id combines the case id, task id, request identifier and call depth of the
    // current request.
    RequestId requestId = new RequestId(request.getCase().getId(), request.getTask().getId(), request.getIdentifier(), request.getCallDepth());
    // The input must be a CompositeObject; any other type fails the cast with a
    // ClassCastException.
    var programInterfaceBackgroundOperation = new ProgramInterfaceBackgroundOperation(config.getError(), timeout, (CompositeObject) in, requestId, this, ivyScriptContext);
    return wrapperBuilder.withExecuteAsSessionUser().wrap(programInterfaceBackgroundOperation);
  }

  CompositeObject perform(RequestId requestId, CompositeObject processData, IIvyScriptContext context) throws Exception
  {
    // Fails with an IllegalStateException when setInstance has not supplied a bean.
    if (!hasBeanInstance())
    {
      throw new IllegalStateException("No instance of program interface bean available.");
    }
    IIvyScriptContext newContext = setupScriptContext(context);
    return new ThreadContextClassLoaderContext(getProjectClassLoader()).callInContext(
            () -> {
              IProcessExtension bean = getBeanInstance();
              // Only IUserProcessExtension beans can run here; any other IProcessExtension, such
              // as a bare NullBean, ends in an IllegalStateException.
              if (bean instanceof IUserProcessExtension legacy)
              {
                return legacy.perform(requestId, processData, newContext);
              }
              throw new IllegalStateException("Unsupported bean implementation "+bean);
            });
  }

  @Override
  protected JavaClass getJavaClass()
  {
    return config.getJavaClass();
  }

  @Override
  protected UserConfig getUserConfig()
  {
    return config.getUserConfig();
  }

  @Override
  protected Class<?> getBeanInterface()
  {
    return IProcessExtension.class;
  }

  @Override
  protected IUserProcessExtension createEmptyBean()
  {
    // Its perform passes the process data through unchanged.
    return new NullProcessExtension();
  }
}
