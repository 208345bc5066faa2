// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import com.solvozo.base.server.IDispatcher;
import com.solvozo.base.server.ULCSession;

/**
 * Server half of an object that has a client half. It holds the state, keeps the listeners and sends state
 * changes and calls to the client through its session once it is uploaded. Requests of the client are dispatched
 * by the {@link IDispatcher} of {@link #createDispatcher()}.
 */
public class ULCProxy implements Serializable
{
  private static final long serialVersionUID = 1L;
  private static int nextFreeId = 1_000_000;

  private final int id;
  private final transient ULCSession session;
  private final Map<Object, List<EventListener>> listeners = new LinkedHashMap<>();
  private final Map<String, Integer> eventDeliveryModes = new LinkedHashMap<>();
  private IDispatcher dispatcher;
  private boolean uploaded;
  /** state set before the client half exists; sent when it is created */
  private final Map<String, Object> stateBeforeUpload = new LinkedHashMap<>();
  private boolean collectable = true;

  public ULCProxy()
  {
    session = ULCSession.currentSession();
    if (session != null)
    {
      id = session.getRegistry().nextId();
      session.getRegistry().register(this);
    }
    else
    {
      synchronized (ULCProxy.class)
      {
        id = nextFreeId++;
      }
    }
  }

  public int getId()
  {
    return id;
  }

  /** null-safe equality for attribute comparisons */
  protected static boolean equals(Object a, Object b)
  {
    return Objects.equals(a, b);
  }

  protected ULCSession getSession()
  {
    return session;
  }

  /** name of the client half's type */
  protected String typeString()
  {
    // a subclass outside the toolkit has the client half of the toolkit class it extends
    Class<?> type = getClass();
    while (!type.getName().startsWith("com.solvozo.") && type.getSuperclass() != null)
    {
      type = type.getSuperclass();
    }
    String name = type.getSimpleName();
    return "com.solvozo.base.client.UI" + (name.startsWith("ULC") ? name.substring(3) : name);
  }

  protected IDispatcher createDispatcher()
  {
    return new ULCProxyDispatcher(this);
  }

  public final IDispatcher getDispatcher()
  {
    if (dispatcher == null)
    {
      dispatcher = createDispatcher();
    }
    return dispatcher;
  }

  /** a request of the client for this proxy */
  public void handleRequest(String requestName, Object[] arguments)
  {
    try
    {
      getDispatcher().dispatch(requestName, arguments == null ? new Object[0] : arguments);
    }
    catch (RuntimeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new IllegalStateException("Request " + requestName + " failed for " + this, ex);
    }
  }

  public boolean isUploaded()
  {
    return uploaded;
  }

  /** creates the client half: the type and the current state are sent to the client */
  public void upload()
  {
    if (!uploaded)
    {
      uploaded = true;
      if (session != null)
      {
        session.addRequestForClient(id, "create", new Object[] {typeString()});
      }
      uploadStateUI();
      stateBeforeUpload.forEach(this::setStateUI);
      stateBeforeUpload.clear();
    }
  }

  /** sends the state to the client; subclasses add theirs */
  protected void uploadStateUI()
  {
  }

  /** the arguments with which the client half is created; called while uploading (in uploadStateUI) */
  protected void createStateUI(Object[] arguments)
  {
    if (session != null)
    {
      for (Object argument : arguments)
      {
        if (argument instanceof ULCProxy proxy)
        {
          proxy.upload();
        }
      }
      Object[] createArguments = new Object[arguments.length + 1];
      createArguments[0] = typeString();
      System.arraycopy(arguments, 0, createArguments, 1, arguments.length);
      session.replacePendingRequestForClient(id, "create", createArguments);
    }
  }

  public void markUncollectable()
  {
    collectable = false;
  }

  public void markCollectable()
  {
    collectable = true;
  }

  /** calls the method of the client half without arguments (sent if uploaded) */
  protected void invokeUI(String methodName)
  {
    invokeUI(methodName, new Object[0]);
  }

  /** calls the method of the client half (sent if uploaded); proxies among the arguments are uploaded first */
  protected void invokeUI(String methodName, Object[] arguments)
  {
    if (uploaded && session != null)
    {
      for (Object argument : arguments)
      {
        if (argument instanceof ULCProxy proxy)
        {
          proxy.upload();
        }
      }
      session.addRequestForClient(id, methodName, arguments);
    }
  }

  protected void setStateUI(String property, Object value)
  {
    if (!uploaded)
    {
      stateBeforeUpload.put(property, value);
      return;
    }
    invokeUI("set" + Character.toUpperCase(property.charAt(0)) + property.substring(1), new Object[] {value});
  }

  /**
   * sends the new value if it differs from the old one
   * @return the new value
   */
  protected Object setStateUI(String property, Object oldValue, Object newValue)
  {
    if (!Objects.equals(oldValue, newValue))
    {
      setStateUI(property, newValue);
    }
    return newValue;
  }

  protected void setStateUI(String property, boolean value)
  {
    setStateUI(property, (Object) value);
  }

  /** sends an int as an Integer (without this form an int would widen to the double form) */
  protected int setStateUI(String property, int value)
  {
    setStateUI(property, (Object) value);
    return value;
  }

  /** @return the value sent */
  protected double setStateUI(String property, double value)
  {
    setStateUI(property, (Object) value);
    return value;
  }

  /** @return the new value */
  protected boolean setStateUI(String property, boolean oldValue, boolean newValue)
  {
    setStateUI(property, (Object) oldValue, (Object) newValue);
    return newValue;
  }

  /** @return the new value */
  protected int setStateUI(String property, int oldValue, int newValue)
  {
    setStateUI(property, (Object) oldValue, (Object) newValue);
    return newValue;
  }

  /** @return the new value */
  protected String setStateUI(String property, String oldValue, String newValue)
  {
    setStateUI(property, (Object) oldValue, (Object) newValue);
    return newValue;
  }

  /** sends a state made of several values, e.g. a gradient of two colors, to the set method of the property */
  protected void setCompositeStateUI(String property, Object[] values)
  {
    invokeUI("set" + Character.toUpperCase(property.charAt(0)) + property.substring(1), values);
  }

  /** how the client delivers events of the category: 0 asynchronous, 1 synchronous, 2 deferred */
  protected void setEventDeliveryMode(String category, int mode)
  {
    eventDeliveryModes.put(category, mode);
    invokeUI("setEventDeliveryMode", new Object[] {category, mode});
  }

  protected void addListener(Class<? extends EventListener> type, EventListener listener)
  {
    if (listener != null)
    {
      listeners.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
    }
  }

  protected void removeListener(Class<? extends EventListener> type, EventListener listener)
  {
    List<EventListener> list = listeners.get(type);
    if (list != null)
    {
      list.remove(listener);
    }
  }

  /** adds a listener for the events of the category (see UlcEventCategories) */
  protected void addListener(String category, EventListener listener)
  {
    if (listener != null)
    {
      listeners.computeIfAbsent(category, c -> new ArrayList<>()).add(listener);
    }
  }

  protected void removeListener(String category, EventListener listener)
  {
    List<EventListener> list = listeners.get(category);
    if (list != null)
    {
      list.remove(listener);
    }
  }

  /** the listeners added for the category */
  protected EventListener[] getListeners(String category)
  {
    List<EventListener> list = listeners.get(category);
    return list == null ? new EventListener[0] : list.toArray(new EventListener[0]);
  }

  /** calls the method of the name on each listener of the category with the event */
  protected void dispatchEvent(String category, String listenerMethodName, java.util.EventObject event)
  {
    for (EventListener listener : getListeners(category))
    {
      try
      {
        Method method = findListenerMethod(listener.getClass(), listenerMethodName, event.getClass());
        method.setAccessible(true);
        method.invoke(listener, event);
      }
      catch (InvocationTargetException ex)
      {
        if (ex.getCause() instanceof RuntimeException runtime)
        {
          throw runtime;
        }
        throw new IllegalStateException(ex.getCause());
      }
      catch (ReflectiveOperationException ex)
      {
        throw new IllegalStateException("Listener " + listener + " has no method " + listenerMethodName, ex);
      }
    }
  }

  private static Method findListenerMethod(Class<?> type, String name, Class<?> eventType) throws NoSuchMethodException
  {
    for (Method method : type.getMethods())
    {
      if (method.getName().equals(name) && method.getParameterCount() == 1
              && method.getParameterTypes()[0].isAssignableFrom(eventType))
      {
        return method;
      }
    }
    throw new NoSuchMethodException(type.getName() + "." + name);
  }

  /** the listeners of the type, whether added by type or by category, each once */
  protected <L extends EventListener> List<L> getListeners(Class<L> type)
  {
    List<L> result = new ArrayList<>();
    for (List<EventListener> list : listeners.values())
    {
      for (EventListener listener : list)
      {
        if (type.isInstance(listener) && !result.contains(listener))
        {
          result.add(type.cast(listener));
        }
      }
    }
    return result;
  }

  /** calls each listener of the type (a copy of the list, so listeners may remove themselves) */
  protected <L extends EventListener> void distributeToListeners(Class<L> type, Consumer<L> call)
  {
    for (L listener : getListeners(type))
    {
      call.accept(listener);
    }
  }

  /** dispatches client requests to the public methods of the dispatcher with the request's name */
  public static class ULCProxyDispatcher implements IDispatcher, Serializable
  {
    private static final long serialVersionUID = 1L;

    private final ULCProxy proxy;

    public ULCProxyDispatcher(ULCProxy proxy)
    {
      this.proxy = proxy;
    }

    protected ULCProxy getProxy()
    {
      return proxy;
    }

    @Override
    public Object dispatch(String requestName, Object[] arguments) throws Exception
    {
      for (Method method : getClass().getMethods())
      {
        if (method.getName().equals(requestName) && method.getParameterCount() == arguments.length
                && method.getDeclaringClass() != Object.class)
        {
          try
          {
            method.setAccessible(true);
            return method.invoke(this, arguments);
          }
          catch (InvocationTargetException ex)
          {
            if (ex.getCause() instanceof Exception cause)
            {
              throw cause;
            }
            throw ex;
          }
        }
      }
      throw new NoSuchMethodException("No request " + requestName + " with " + arguments.length
              + " arguments on " + getClass().getName());
    }

    public final void markCollectable()
    {
      proxy.markCollectable();
    }
  }

  @Override
  public String toString()
  {
    return getClass().getName() + "[id=" + id + "]";
  }
}
