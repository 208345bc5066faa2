// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.solvozo.base.shared.ICallable;

/**
 * Client half of an object that has a server half. It creates its swing object ({@link #createBasicObject}),
 * executes the requests of the server on it and sends state changes and events to the server.
 */
public class UIProxy implements ICallable
{
  /** deliver to the server with the next round trip */
  public static final int DEFERRED = 0;
  /** deliver to the server at once */
  public static final int SYNCHRONOUS = 1;

  private int id;
  private UISession session;
  private Object basicObject;

  @Override
  public int getId()
  {
    return id;
  }

  public UISession getSession()
  {
    return session;
  }

  public Object getBasicObject()
  {
    return basicObject;
  }

  /** creates the swing object with the arguments of the server and registers the proxy in the session */
  public void initialize(UISession aSession, int anId, Object[] arguments)
  {
    this.session = aSession;
    this.id = anId;
    preInitializeState();
    basicObject = createBasicObject(arguments == null ? new Object[0] : arguments);
    if (aSession != null)
    {
      aSession.getRegistry().register(this);
    }
    postInitializeState();
  }

  /** @return the swing object of this proxy; none by default */
  protected Object createBasicObject(Object[] arguments)
  {
    return null;
  }

  /** called before the swing object is created */
  protected void preInitializeState()
  {
  }

  /** called after the swing object is created */
  protected void postInitializeState()
  {
  }

  /** a request of the server: the public or protected method of this proxy with the name is called */
  public void handleRequest(String requestName, Object[] arguments)
  {
    Object[] args = arguments == null ? new Object[0] : arguments;
    for (Class<?> type = getClass(); type != null; type = type.getSuperclass())
    {
      for (Method method : type.getDeclaredMethods())
      {
        if (method.getName().equals(requestName) && method.getParameterCount() == args.length)
        {
          try
          {
            method.setAccessible(true);
            method.invoke(this, args);
            return;
          }
          catch (IllegalArgumentException ex)
          {
            // other overload
          }
          catch (IllegalAccessException ex)
          {
            throw new IllegalStateException(ex);
          }
          catch (InvocationTargetException ex)
          {
            if (ex.getCause() instanceof RuntimeException runtime)
            {
              throw runtime;
            }
            throw new IllegalStateException(ex.getCause());
          }
        }
      }
    }
    throw new IllegalArgumentException("No request " + requestName + " on " + getClass().getName());
  }

  /** calls the request of the server half */
  public void invokeULC(String requestName, Object[] arguments)
  {
    invokeULC(DEFERRED, requestName, arguments);
  }

  /** @param deliveryMode {@link #DEFERRED} or {@link #SYNCHRONOUS} */
  public void invokeULC(int deliveryMode, String requestName, Object[] arguments)
  {
    if (session != null)
    {
      session.sendToServer(id, requestName, arguments == null ? new Object[0] : arguments);
    }
  }

  /** tells the server half the event: category, listener method and its arguments */
  public void fireEventULC(String category, String listenerMethodName, Object[] arguments)
  {
    invokeULC("processEvent", new Object[] {category, listenerMethodName, arguments});
  }

  /** tells the server half the new value of a property */
  public void updateStateULC(String property, Object value)
  {
    invokeULC("updateState", new Object[] {property, value});
  }

  public void updateStateULC(String property, int value)
  {
    updateStateULC(property, (Object) value);
  }

  public void updateStateULC(String property, boolean value)
  {
    updateStateULC(property, (Object) value);
  }

  public void updateStateULC(String property, String value)
  {
    updateStateULC(property, (Object) value);
  }

  /** tells the server half that the client no longer needs it */
  public void sendMarkCollectableULC()
  {
    invokeULC("markCollectable", new Object[0]);
  }

  /** releases the proxy */
  public void dispose()
  {
    if (session != null)
    {
      session.getRegistry().unregister(this);
    }
  }

  @Override
  public String toString()
  {
    return getClass().getName() + "[id=" + id + "]";
  }
}
