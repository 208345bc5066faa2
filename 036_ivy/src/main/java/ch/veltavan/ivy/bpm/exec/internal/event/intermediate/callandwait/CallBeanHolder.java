package ch.veltavan.ivy.bpm.exec.internal.event.intermediate.callandwait;

import ch.veltavan.ivy.bpm.engine.restricted.di.ProcessElementScoped;
import ch.veltavan.ivy.bpm.exec.internal.bean.BeanHolder;
import ch.veltavan.ivy.process.engine.internal.engine.RequestId;
import ch.veltavan.ivy.process.extension.IUserAsynchronousProcessExtension;
import ch.veltavan.ivy.process.extension.UserAsynchronousProcessExtensionResult;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import javax.inject.Inject;

@ProcessElementScoped
public class CallBeanHolder extends BeanHolder<IUserAsynchronousProcessExtension>
{
  @Inject
  private CallAndWaitEventConfig config;

  UserAsynchronousProcessExtensionResult perform(RequestId requestId, CompositeObject processData, IIvyScriptContext context) throws Exception
  {
    // Without a bean instance the call fails at once with IllegalStateException, before any script
    // context is set up.
    if (!hasBeanInstance())
    {
      throw new IllegalStateException("No instance of call and wait bean available.");
    }
    
    IIvyScriptContext newContext = setupScriptContext(context);
    addProcessDataAsInVariableToContext(newContext, processData);

    ClassLoader originalClassLoader = null;
    try
    {
      originalClassLoader = Thread.currentThread().getContextClassLoader();
      // The bean runs with the project class loader, so classes it loads through the context
      // loader resolve against the project. The finally block restores the previous loader even
      // when the bean throws.
      Thread.currentThread().setContextClassLoader(getProjectClassLoader());

      return getBeanInstance().performRequest(requestId, processData, newContext);
    }
    finally
    {
      if (originalClassLoader != null)
      {
        Thread.currentThread().setContextClassLoader(originalClassLoader);
      }
    }

  }

  /**
   * Declares in with the IvyScript class that matches the data's runtime type, then assigns the
   * data, so scripts run through this context can read in.
   */
  private void addProcessDataAsInVariableToContext(IIvyScriptContext newContext, CompositeObject processData) throws IvyScriptException
  {
    String variableName = IvyScriptProcessVariables.IN.getVariableName();
    newContext.declareVariable(variableName, ivyScriptClassRepository.getIvyClassForType(processData.getClass()));
    newContext.setObject(variableName, processData);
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
    return IUserAsynchronousProcessExtension.class;
  }

  @Override
  protected IUserAsynchronousProcessExtension createEmptyBean()
  {
    return new NullCallBean();
  }
}
