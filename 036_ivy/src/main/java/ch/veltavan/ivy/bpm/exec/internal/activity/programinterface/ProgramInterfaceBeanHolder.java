/*
 * Holds the user's program interface bean for one process element and runs it on request. The
 * element's config supplies the Java class and user config to the BeanHolder base, and
 * NullProcessExtension is the empty bean. ProgramInterfaceBackgroundOperation drives perform and
 * abort with the request id of the running call.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.programinterface;

import ch.veltavan.ivy.bpm.engine.restricted.di.ProcessElementScoped;
import ch.veltavan.ivy.bpm.exec.internal.bean.BeanHolder;
import ch.veltavan.ivy.process.engine.internal.engine.RequestId;
import ch.veltavan.ivy.process.extension.IUserProcessExtension;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import javax.inject.Inject;

@ProcessElementScoped
public class ProgramInterfaceBeanHolder extends BeanHolder<IUserProcessExtension>
{
  @Inject
  private ProgramInterfaceExecutorConfig config;

  CompositeObject perform(RequestId requestId, CompositeObject processData,
          IIvyScriptContext context) throws Exception
  {
    // Without a bean instance the call fails with IllegalStateException and the bean is never
    // reached.
    if (!hasBeanInstance())
    {
      throw new IllegalStateException("No instance of program interface bean available.");
    }

    IIvyScriptContext newContext = setupScriptContext(context);
    // The bean runs through callInContext of a ThreadContextClassLoaderContext built on the
    // project class loader. It gets the context prepared by setupScriptContext, not the context
    // passed in, and any exception it throws propagates to the caller.
    return new ThreadContextClassLoaderContext(getProjectClassLoader())
            .callInContext(() -> getBeanInstance().perform(requestId, processData, newContext));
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
    return IUserProcessExtension.class;
  }

  @Override
  protected IUserProcessExtension createEmptyBean()
  {
    return new NullProcessExtension();
  }

}
