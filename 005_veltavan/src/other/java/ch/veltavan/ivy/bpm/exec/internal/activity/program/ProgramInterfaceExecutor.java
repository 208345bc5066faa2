/*
 * Runs a program element as a background activity. On lifecycle start it reads the element's
 * config, instantiates the configured bean, checks that it is a ProgramExecutor, wraps it in an
 * injected ProgramExecBeanHolder and starts that holder. Each execution asks the holder for a
 * background operation over the process data. The result handler passes the operation's result on
 * when it succeeded and the incoming data otherwise. start must run before
 * createBackgroundOperation for a non-empty class, because only start creates the holder.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperationResult;
import ch.veltavan.ivy.bpm.engine.restricted.di.ProcessElementScoped;
import ch.veltavan.ivy.bpm.engine.restricted.lifecycle.ILifecycleSupport;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBackgroundActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.exec.internal.activity.program.executor.ProgramExecBeanHolder;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.program.activity.ProgramExecutor;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

import jakarta.inject.Inject;

@ProcessElementScoped
public class ProgramInterfaceExecutor implements
    IBackgroundActivityExecutor<ProgramInterfaceExecutorConfig, CompositeObject>,
    ILifecycleSupport {

  @Inject
  private JavaBeanInstantiator beanCreator;
  @Inject
  private DiInjector injector;

  /**
   * Null until the first start, then reused by every later start and execution.
   */
  private BeanInstanceHolder<?> holder;

  @Override
  public IBackgroundOperation<CompositeObject> createBackgroundOperation(ProgramInterfaceExecutorConfig config,
          Object data, IBpmnExecutionContext context) {
    JavaClass javaClass = config.getJavaClass();
    // An empty class gives an empty operation, so the holder is not asked for one in that case.
    if (javaClass.isEmpty()) {
      return IBackgroundOperation.empty();
    }
    return holder.createBackgroundOperation(data);
  }

  private BeanInstanceHolder<?> createHolder(JavaClass javaClass) {
    var bean = create(javaClass);
    // The do-nothing executor from an empty class also passes this check, so a holder exists even
    // when no class is set.
    if (bean instanceof ProgramExecutor exec) {
      var executor = injector.getInstance(ProgramExecBeanHolder.class);
      executor.setInstance(exec);
      return executor;
    }
    // Reached when the configured class loads and constructs but does not implement
    // ProgramExecutor.
    throw new IllegalStateException("Bean must implement interface of: " + ProgramExecutor.class.getSimpleName());
  }

  private Object create(JavaClass javaClass) {
    try {
      return beanCreator.instantiateBean(javaClass);
    }
    catch (ReflectiveOperationException ex) {
      // Checked reflection failures are wrapped unchecked, so start fails with the original cause
      // kept.
      throw new RuntimeException(ex);
    }
  }

  @Override
  public Object handleBackgroundOperationResult(ProgramInterfaceExecutorConfig config, Object data,
          IBackgroundOperationResult<CompositeObject> result, IBpmnExecutionContext context) {
    if (result.isSuccessful()) {
      return result.getResult();
    }
    // On failure the unchanged input data is handed on.
    return data;
  }

  @Override
  public void start() throws Exception {
    // The holder is built only once, so a later start only starts the existing bean again.
    if (holder == null) {
      ProgramInterfaceExecutorConfig config = injector.getInstance(ProgramInterfaceExecutorConfig.class);
      JavaClass javaClass = config.getJavaClass();
      holder = createHolder(javaClass);
    }
    holder.start();
  }

  @Override
  public void stop() throws Exception {
    if (holder != null) {
      holder.stop();
    }
  }
}
