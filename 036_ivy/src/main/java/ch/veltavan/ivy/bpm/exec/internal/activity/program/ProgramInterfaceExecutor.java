/*
 * Executes program activities by handing work to a holder around a user-supplied Java bean. start
 * creates the bean from the configured class once, picks a holder by the interface the bean
 * implements, and starts it; stop stops it. createBackgroundOperation passes the input to that
 * holder. handleBackgroundOperationResult returns the operation's result on success, or the
 * unchanged input otherwise. The holder is kept for the element's scope, so
 * createBackgroundOperation depends on start having run first.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperationResult;
import ch.veltavan.ivy.bpm.engine.restricted.di.ProcessElementScoped;
import ch.veltavan.ivy.bpm.engine.restricted.lifecycle.ILifecycleSupport;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBackgroundActivityExecutor;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnExecutionContext;
import ch.veltavan.ivy.bpm.exec.internal.activity.program.classic.ProgramInterfaceBeanHolder;
import ch.veltavan.ivy.bpm.exec.internal.activity.program.executor.ProgramExecBeanHolder;
import ch.veltavan.ivy.process.extension.IProcessExtension;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.program.activity.ProgramActivityExtension;
import ch.veltavan.ivy.process.program.activity.ProgramExecutor;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

import jakarta.inject.Inject;

@ProcessElementScoped
public class ProgramInterfaceExecutor implements IBackgroundActivityExecutor<ProgramInterfaceExecutorConfig, CompositeObject>, ILifecycleSupport {

  @Inject
  private JavaBeanInstantiator beanCreator;
  @Inject
  private DiInjector injector;
  /**
   * Set once by start and reused for every execution of this element; null until start runs.
   */
  private BeanInstanceHolder<?> holder;

  @Override
  public IBackgroundOperation<CompositeObject> createBackgroundOperation(ProgramInterfaceExecutorConfig config, Object in, IBpmnExecutionContext context) {
    var javaClass = config.getJavaClass();
    // An empty class short-circuits to an empty operation before the holder is touched.
    if (javaClass.isEmpty()) {
      return IBackgroundOperation.empty();
    }
    return holder.createBackgroundOperation(in);
  }

  private BeanInstanceHolder<?> createHolder(JavaClass javaClass) {
    Object bean = create(javaClass);
    // Order matters: a bean that implements both interfaces gets the classic holder. An empty
    // class yields the instantiator's blank IProcessExtension, so it also lands here.
    if (bean instanceof IProcessExtension pex) {
      var classic = injector.getInstance(ProgramInterfaceBeanHolder.class);
      classic.setInstance(pex);
      return classic;
    } else if (bean instanceof ProgramExecutor exec) {
      var executor = injector.getInstance(ProgramExecBeanHolder.class);
      executor.setInstance(exec);
      return executor;
    }
    // A bean of any other type is rejected.
    throw new IllegalStateException("Bean must implement interface of: "+ProgramActivityExtension.class.getSimpleName());
  }

  private Object create(JavaClass javaClass) {
    try {
      return beanCreator.instantiateBean(javaClass);
    } catch (ReflectiveOperationException ex) {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public Object handleBackgroundOperationResult(ProgramInterfaceExecutorConfig config, Object in, IBackgroundOperationResult<CompositeObject> result, IBpmnExecutionContext context) {
    if (result.isSuccessful()) {
      return result.getResult();
    }
    // On failure the input passes on unchanged.
    return in;
  }

  @Override
  public void start() throws Exception {
    if (holder == null) {
      // start takes no config parameter, so the element's config is fetched from the injector.
      ProgramInterfaceExecutorConfig config = injector.getInstance(ProgramInterfaceExecutorConfig.class);
      JavaClass javaClass = config.getJavaClass();
  	  holder = createHolder(javaClass);
    }
    if (holder != null) {
      holder.start();
    }
  }

  @Override
  public void stop() throws Exception {
	if (holder != null) {
		holder.stop();
	}
  }

}
