/*
 * Holds one process extension bean for a process element. start loads the configured Java class
 * through the project class loader, checks it against the subclass's bean interface, configures it
 * from the user config and starts it. stop and abort reach the bean only once it exists.
 * Subclasses supply the class, the config, the interface and a fallback bean for when no class is
 * configured.
 */
package ch.veltavan.ivy.bpm.exec.internal.bean;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.bpm.engine.restricted.lifecycle.ILifecycleSupport;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.process.engine.internal.engine.RequestId;
import ch.veltavan.ivy.process.extension.IProcessExtension;
import ch.veltavan.ivy.process.extension.ReadOnlyConfig;
import ch.veltavan.ivy.process.extension.impl.Lts10Config;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.execution.CurrentThreadAborter;
import ch.veltavan.ivy.scripting.language.IIvyScriptAborter;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.log.Logger;

import java.util.Map;

import javax.inject.Inject;

public abstract class BeanHolder<T extends IProcessExtension> implements ILifecycleSupport
{

  @Inject
  private IIvyProject ivyProject;
  @Inject
  private IProcessModelVersion pmv;
  @Inject
  private IProcessElement processElement;
  @Inject
  protected IIvyScriptClassRepository ivyScriptClassRepository;

  /**
   * Created lazily by start and kept across stop. It stays null until a bean has been instantiated
   * in start.
   */
  private T beanInstance;

  protected abstract JavaClass getJavaClass();

  protected abstract UserConfig getUserConfig();

  protected abstract Class<?> getBeanInterface();

  protected abstract T createEmptyBean();

  @Override
  public void start() throws Exception
  {
    initBeanInstance();
    beanInstance.start();
  }

  @Override
  public void stop() throws Exception
  {
    // Without an earlier start there is nothing to stop. The reference is kept after release, and
    // the next start reuses it only if its class loader still matches the project's.
    if (!hasBeanInstance())
    {
      return;
    }
    beanInstance.stop();
    beanInstance.release();
  }

  @SuppressWarnings("deprecation")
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

  @SuppressWarnings("restriction")
  protected T getBeanInstance()
  {
    return beanInstance;
  }

  protected ClassLoader getProjectClassLoader()
  {
    var projectClassLoader = IJavaConfiguration.of(ivyProject.project()).getClassLoader();
    if (projectClassLoader == null)
    {
      throw new IllegalStateException("No project classloader available.");
    }
    return projectClassLoader;
  }

  protected IIvyScriptContext setupScriptContext(IIvyScriptContext context)
          throws IvyScriptVariableAlreadyDeclaredException, IvyScriptException
  {
    // The new context is built from the given one and gets an aborter variable, typed as the
    // IvyScript class for IIvyScriptAborter and bound to a CurrentThreadAborter.
    IIvyScriptContext newContext = IvyScriptContextFactory.createIvyScriptContext(context);
    var aborter = new CurrentThreadAborter();
    newContext.declareVariable("aborter", ivyScriptClassRepository.getIvyClassForType(IIvyScriptAborter.class));
    newContext.setObject("aborter", aborter);
    return newContext;
  }

  @SuppressWarnings("restriction")
  private void initBeanInstance() throws ReflectiveOperationException
  {
    ClassLoader projectClassLoader = getProjectClassLoader();
    if (projectClassLoader == null)
    {
      throw new IllegalStateException("No project classloader available.");
    }

    // An instance whose class came from a different loader than the current project loader is
    // dropped, so the class is loaded again from the current loader.
    if (beanInstance != null && projectClassLoader != beanInstance.getClass().getClassLoader())
    {
      beanInstance = null;
    }

    if (beanInstance != null)
    {
      return;
    }

    JavaClass javaClass = getJavaClass();
    beanInstance = instantiateBean(projectClassLoader, javaClass);

    Map<String, String> configs = getUserConfig().configs();
    // Configuration is passed twice: first as a read-only view of the user config map, then
    // converted by Lts10Config into the legacy format, so the bean receives both forms.
    beanInstance.setConfiguration(new ReadOnlyConfig(configs));
    beanInstance.setConfiguration(Lts10Config.toLegacyFormat(configs));
  }

  private T instantiateBean(ClassLoader projectClassLoader, JavaClass javaClass)
          throws ClassNotFoundException, ReflectiveOperationException
  {
    Object beanObject = null;

    // An empty class setting skips reflection and returns the subclass's fallback bean, which is
    // not checked against the bean interface.
    if (javaClass.isEmpty())
    {
      return createEmptyBean();
    }
    try
    {
      // Loads and initializes the class through the project loader and calls its no-argument
      // constructor. ClassNotFoundException is caught before its supertype
      // ReflectiveOperationException; both are logged to the runtime log and rethrown.
      beanObject = Class.forName(javaClass.getClassName(), true, projectClassLoader).getDeclaredConstructor()
              .newInstance();
    }
    catch (ClassNotFoundException ex)
    {
      getRuntimeLog().error("Cannot load java class {0} configured in process element {1}", ex,
              javaClass, processElement.getId().getRawPid());
      throw ex;
    }
    catch (ReflectiveOperationException ex)
    {
      getRuntimeLog().error("Cannot create process extension {0}", ex, javaClass);
      throw ex;
    }

    // The cast to T is unchecked, so the loaded class is verified against getBeanInterface at
    // runtime.
    if (getBeanInterface().isAssignableFrom(beanObject.getClass()))
    {
      return (T) beanObject;
    }
    throw new IllegalStateException(
            "Bean must implement interface " + getBeanInterface().getSimpleName());
  }

  private Logger getRuntimeLog()
  {
    return pmv.getRuntimeLog(RuntimeLogCategory.PROCESS);
  }
}
