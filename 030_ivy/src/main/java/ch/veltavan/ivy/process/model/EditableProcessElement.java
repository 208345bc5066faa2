package ch.veltavan.ivy.process.model;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.TypeUtils;

/**
 * Proxy generator to create mutable process elements.
 * <br>
 * You could create a mutable {@link Step} like:
 * <pre><code>
 * var mutableStep = EditableProcessElement.create(step);
 * mutableStep.setDescription("changed");
 * EditableProcessElement.apply(mutableStep);
 * assert step.getDescription().equals("changed");
 * </code></pre>
 *
 * This is especially helpful for HierarchicNodeVisitors to manipulate the process
 */
public class EditableProcessElement
{

  private EditableProcessElement()
  {}

  /**
   * Create a proxied version of a {@link BaseElement} for mutation.
   * <br>
   * To actually <em>write</em> the changed values back to the element use {@link #apply(BaseElement)}
   * @param <T> the return type
   * @param element to create the proxy for
   * @return the proxied element
   */
  public static <T extends BaseElement> T create(T element)
  {
    return create(element, ProcessElementFactory.getTypeFor(element));
  }

  /**
   * Create a proxied version of a {@link BaseElement} for mutation.
   * <br>
   * To actually <em>write</em> the changed values back to the element use {@link #apply(BaseElement)}
   * @param <T> the return type
   * @param element to create the proxy for
   * @param type of the proxied element both the origin element and the proxy will
   *        have as explicit target type
   * @return the proxied element
   */
  @SuppressWarnings("unchecked")
  public static <T extends BaseElement> T create(T element, Class<T> type)
  {
    if (type == null)
    {
      throw new IllegalArgumentException("Target type of the proxy instance must not be null");
    }
    if (element == null || !TypeUtils.isInstance(element, type))
    {
      throw new IllegalArgumentException("Element '" + element + "' is not an instanceof '" + type.getName() + "'");
    }

    // The proxy implements only the given interface. Methods of the concrete class outside that
    // interface cannot be called through it.
    T proxyElement = (T) Proxy.newProxyInstance(element.getClass().getClassLoader(),
            new Class[] {type},
            new ProcessElementProxyInovcationHandler(element));
    return proxyElement;
  }

  /**
   * Apply the changed values on the original {@link BaseElement} instance
   * @param editable {@link BaseElement} proxy instance created with {@link #create(BaseElement)}
   * @throws IllegalArgumentException if the given element was not proxied with {@link #create(BaseElement)}
   * @throws RuntimeException if applying a changed value failed
   */
  public static void apply(BaseElement editable)
  {
    getProxyInvocationHandler(editable).apply();
  }

  /**
   * Get the concrete element type from the model which is proxied in the {@link BaseElement}
   * @param editable proxied {@link BaseElement} instance created with create()
   * @return the element type which is proxied
   */
  @SuppressWarnings("unchecked")
  public static Class<? extends BaseElement> getProxiedType(BaseElement editable)
  {
    // This is the runtime class of the wrapped element, not the interface type the proxy was
    // created with.
    return getProxyInvocationHandler(editable).element.getClass();
  }

  private static ProcessElementProxyInovcationHandler getProxyInvocationHandler(BaseElement editable)
  {
    if (isProxied(editable))
    {
      InvocationHandler handler = Proxy.getInvocationHandler(editable);
      if (handler instanceof ProcessElementProxyInovcationHandler)
      {
        return (ProcessElementProxyInovcationHandler)handler;
      }
    }
    throw new IllegalArgumentException("Given element is not an " + EditableProcessElement.class.getSimpleName());
  }

  private static boolean isProxied(BaseElement editable)
  {
    if (editable == null || !Proxy.isProxyClass(editable.getClass()))
    {
      return false;
    }
    return true;
  }

   private static class ProcessElementProxyInovcationHandler implements InvocationHandler
   {
     private final BaseElement element;
     private final Map<String, Object> attributes = new HashMap<String, Object>();
     private final Map<Method, Object[]> pendingWriteInvocations = new HashMap<Method, Object[]>();

     private ProcessElementProxyInovcationHandler(BaseElement element)
     {
       this.element = element;
     }

     @Override
     public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
     {
       // Every call without parameters takes the getter path, whatever its name. The setter path
       // requires a name starting with "set" and exactly one argument. Any other call throws.
       if (method.getReturnType() != null && ArrayUtils.isEmpty(method.getParameterTypes()))
       {// this is a getter like <Type> get<Field>()
         try
         {
           return invokeGetter(method, args);
         }
         catch (InvocationTargetException ex)
         {
           throw ex.getCause();
         }
       }
       else if (method.getName().startsWith("set") && args.length == 1)
       {// this is a setter like void set<Field>(<Type> value)
         invokeSetter(method, args);
         return null;
       }
       else
       {// otherwise we don't allow the invocation
         throw new RuntimeException("Method '" + method.getName() + "' is not allowed on this proxy!");
       }
     }

    private Object invokeGetter(Method method, Object[] args) throws IllegalAccessException, InvocationTargetException
    {
      // Getter and setter keys must match for pending values to be seen. "getName" and "isName"
      // both give "Name", as does "setName".
      String attribute = removeFirstVerb(method.getName());
      // A pending value is returned even when it is null, instead of the element's real value.
      if (attributes.containsKey(attribute))
      {
        // return the modified value from memory
        return attributes.get(attribute);
      }
      else
      {
        // invoke on real element and do not keep it in the map,
        // if modified later, then the new value will be remembered
        Object value = method.invoke(element, args);
        return value;
      }
    }

     private static String removeFirstVerb(String input)
     {
       if (input == null)
       {
         return null;
       }
       for (int i = 0; i < input.length(); i++)
       {
         if (Character.isUpperCase(input.charAt(i)))
         {
           return input.substring(i);
         }
       }
       return input;
     }

     private void invokeSetter(Method method, Object[] args)
     {
       String attribute = StringUtils.substringAfter(method.getName(), "set");
       attributes.put(attribute, args[0]);
       // Nothing is written yet. Keying by Method means a repeated call to one setter keeps only
       // its last arguments.
       pendingWriteInvocations.put(method, args);
     }

     public void apply()
     {
       // This is HashMap order, so setters run in no defined order.
       for (Entry<Method, Object[]> entry : pendingWriteInvocations.entrySet())
       {
         Method method = entry.getKey();
         try
         {
           method.invoke(element, entry.getValue());
         }
         catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex)
         {
           // Writes already applied stay applied. The pending maps are not cleared, so a later
           // apply replays every setter.
           throw new RuntimeException("Failed to apply '" + method.getName() + "' on real element", ex);
         }
       }
       // After a full apply, getters read from the real element again.
       pendingWriteInvocations.clear();
       attributes.clear();
     }
   }
}
