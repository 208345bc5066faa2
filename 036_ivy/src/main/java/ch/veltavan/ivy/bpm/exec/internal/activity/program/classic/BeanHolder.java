/*
 * Keeps one process extension bean, gives it its configuration and forwards start, stop and abort
 * to it. A subclass supplies the Java class, user configuration, bean interface and empty bean.
 * The subclass runs the bean with the project class loader and a script context built here.
 * setInstance must be called before start, because start configures and starts the stored bean
 * without a null check. stop and abort do nothing while no bean is set.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program.classic;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.exec.internal.activity.program.BeanInstanceHolder;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.process.engine.impl.RequestId;
import ch.veltavan.ivy.process.extension.IProcessExtension;
import ch.veltavan.ivy.process.extension.ReadOnlyConfig;
import ch.veltavan.ivy.process.extension.impl.Lts10Config;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.execution.CurrentThreadAborter;
import ch.veltavan.ivy.scripting.language.IIvyScriptAborter;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import jakarta.inject.Inject;

import java.util.Map;

public abstract class BeanHolder<T extends IProcessExtension> implements BeanInstanceHolder<T>
{
  @Inject
  private IProcessModelVersion pmv;
  @Inject
  protected IIvyScriptClassRepository ivyScriptClassRepository;

  /**
   * Set only through setInstance and null until then, which is what hasBeanInstance reports.
   */
  private T beanInstance;

  protected abstract JavaClass getJavaClass();

  protected abstract UserConfig getUserConfig();

  protected abstract Class<?> getBeanInterface();

  protected abstract T createEmptyBean();

  @Override
  public void setInstance(T beanInstance)
  {
    this.beanInstance = beanInstance;
  }

  @Override
  public void start() throws Exception
  {
    initBeanInstance();
    beanInstance.start();
  }

  @Override
  public void stop() throws Exception
  {
    // Without a bean there is nothing to stop; otherwise the bean is stopped first and released
    // afterwards.
    if (!hasBeanInstance())
    {
      return;
    }
    beanInstance.stop();
    beanInstance.release();
  }

  public void abort(RequestId requestId)
  {
    if (!hasBeanInstance())
    {
      return;
    }
    beanInstance.abort(requestId);
  }

  protected boolean hasBeanInstance()
  {
    if (beanInstance != null)
    {
      return true;
    }
    return false;
  }

  protected T getBeanInstance()
  {
    return beanInstance;
  }

  protected ClassLoader getProjectClassLoader()
  {
    // The project comes from the injected process model version; an absent class loader ends in an
    // IllegalStateException rather than a null result.
    ClassLoader projectClassLoader = IJavaConfiguration.of(pmv.project()).getClassLoader();
    if (projectClassLoader == null)
    {
      throw new IllegalStateException("No project classloader available.");
    }
    return projectClassLoader;
  }

  protected IIvyScriptContext setupScriptContext(IIvyScriptContext context) throws IvyScriptVariableAlreadyDeclaredException, IvyScriptException
  {
    // Builds a new context from the caller's one and adds an aborter variable to it, declared with
    // the script type for IIvyScriptAborter and bound to a CurrentThreadAborter.
    IIvyScriptContext newContext = IvyScriptContextFactory.createIvyScriptContext(context);
    CurrentThreadAborter aborter = new CurrentThreadAborter();
    newContext.declareVariable("aborter", ivyScriptClassRepository.getIvyClassForType(IIvyScriptAborter.class));
    newContext.setObject("aborter", aborter);
    return newContext;
  }

  private void initBeanInstance()
  {
    Map<String, String> configs = getUserConfig().configs();
    // the bean gets the configuration in the current and in the legacy format
    beanInstance.setConfiguration(new ReadOnlyConfig(configs));
    // Called second, after the read-only wrapper, with the same map converted by Lts10Config.
    beanInstance.setConfiguration(Lts10Config.toLegacyFormat(configs));
  }
}
