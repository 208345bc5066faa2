/*
 * Builds a dynamic proxy that implements a dialog's logic interface and forwards calls to the
 * dialog's DialogRuntime. The proxy is defined in the project's Java class loader. A call whose
 * method has a signature known to the runtime runs a method process and returns its result. A call
 * with a single EventObject argument runs an event process. Anything else raises
 * IvyRuntimeException, and of the methods declared on Object only toString is supported; it
 * returns the dialog config id.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.util.IvyRuntimeException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.EventObject;

import javax.el.MethodNotFoundException;

/**
 * Helper class to create a dialog-logic-bean via a Proxy from an DialogRuntime
 */
class IvyLogicBeanCreator
{
  static Object createLogicBean(DialogRuntime dialogRuntime)
  {
    IIvyProject project = dialogRuntime.getIvyProject();
    IUserDialog config = dialogRuntime.getDialogConfig();
    // The logic interface must be visible to the project's class loader, otherwise
    // Proxy.newProxyInstance fails.
    return Proxy.newProxyInstance(IJavaConfiguration.of(project.project()).getClassLoader(),
        new Class[] { config.getLogicInterface() }, new LogicBeanInvocationHandler(dialogRuntime));
  }

  private static class LogicBeanInvocationHandler implements InvocationHandler
  {
    /**
     * Resolved once when the class is initialized; a lookup failure surfaces as
     * IllegalArgumentException from getObjectMethod.
     */
    private static final Method TO_STRING_METHOD = getObjectMethod("toString");

    private final DialogRuntime dialogRuntime;

    LogicBeanInvocationHandler(DialogRuntime dialogRuntime)
    {
      this.dialogRuntime = dialogRuntime;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] params) throws Throwable
    {
      // Object methods are sorted out first, so equals and hashCode throw MethodNotFoundException
      // instead of reaching the runtime.
      if (method.getDeclaringClass() == Object.class)
      {
        return handleObjectMethods(method);
      }
      String methodName = method.getName();
      // A known signature takes priority: such a method runs as a method process even if its only
      // argument is an EventObject.
      MethodSignature methodSignature = dialogRuntime.findMethodSignature(method);
      if (methodSignature != null)
      {
        return dialogRuntime.callMethodProcess(methodSignature, params);
      }
      else if (params != null && params.length == 1 && params[0] instanceof EventObject)
      {
        // The event process receives the method name and the event; the caller always gets null
        // back.
        dialogRuntime.callEventProcess(methodName, (EventObject)params[0]);
        return null;
      }
      else
      {
        throw new IvyRuntimeException("Neither a method nor an event found with name '"
            + methodName + "'. "
            + "To call a method, just the name must match. "
            + "To call an event, the name must match and the first parameter must be a (sub-)type of java.util.EventObject.");
      }
    }

    private Object handleObjectMethods(Method method)
    {
      if (TO_STRING_METHOD.equals(method))
      {
        return dialogRuntime.getDialogConfig().getId();
      }
      // Every Object method other than toString ends here.
      throw new MethodNotFoundException("Method '"
          + method
          + "' from Object class not supported on dialog '"
          + dialogRuntime.getDialogName() + "'");
    }

    private static Method getObjectMethod(String methodName)
    {
      try
      {
        return Object.class.getMethod(methodName);
      }
      catch (Exception ex)
      {
        throw new IllegalArgumentException("Could not find method '"
                + methodName + "' on object class", ex);
      }
    }
  }
}
