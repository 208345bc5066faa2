package ch.veltavan.ivy.process.model.proxy;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.type.InterfaceType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.TypeUtils;

/**
 * Wrapper of editable process element ({@link BaseElement}), all write operations being delegated to the given element will be applied
 * if the call {@link EditableProcessElement#apply(BaseElement)} is executed on this wrapper class. {@link BaseElement}s also 
 * consider a storage of transient attributes, meaning all set attributes shall be available again when invoking a get on this element until
 * {@link EditableProcessElement#apply(BaseElement)} has been called. After this, all transient attributes are cleared.
 */
public class EditableProcessElement {

  private EditableProcessElement() {
    // only static methods
  }

  /**
   * Call {@link #create(BaseElement, Class)}, infering the type automatically for given element.
   * @param element {@link BaseElement} to create an editable proxy of
   * @return a proxy representing a {@link BaseElement}
   */
  public static <T extends BaseElement> T create(T element) {
    return EditableProcessElement.create(element, InterfaceType.of(element));
  }

  /**
   * Create a proxy of an {@link BaseElement}, proxying all write calls (setter) until {@link #apply(BaseElement)} is called on this proxy instance.
   * @param element {@link BaseElement} to create an editable proxy of
   * @param type the proxy shall represent
   * @return a proxy representing a {@link BaseElement}
   */
  public static <T extends BaseElement> T create(T element, Class<T> type) {
    if (type == null) {
      throw new IllegalArgumentException("Target type of the proxy instance must not be null");
    }
    // A null element is rejected here. The proxy implements only the given interface, so other
    // methods of the element cannot be reached.
    if (element == null || !TypeUtils.isInstance(element, type)) {
      throw new IllegalArgumentException("Element '" + element + "' is not an instanceof '" + type.getName() + "'");
    }
    // The interface must be visible from this class loader, or Proxy.newProxyInstance fails.
    ClassLoader classLoader = element.getClass().getClassLoader();
    @SuppressWarnings("unchecked")
    T proxyElement = (T)Proxy.newProxyInstance(classLoader, new Class[] {type}, new ProcessElementProxyInovcationHandler(element));
    return proxyElement;
  }

  /**
   * Applies all pending write (setter) invocations made on the element on the original element. This resets also all transient
   * attributes.
   * @param editable proxy element which needs to be an instance of {@link ProcessElementProxyInovcationHandler} for all being valid
   */
  public static void apply(BaseElement editable) {
    ProcessElementProxyInovcationHandler handler = getProxyInvocationHandler(editable);
    handler.apply();
  }

  /**
   * @return the type of the {@link BaseElement} which the editable proxy represents
   */
  public static Class<? extends BaseElement> getProxiedType(BaseElement editable) {
    // This is the concrete class of the wrapped element, not the interface passed to create.
    return getProxyInvocationHandler(editable).element.getClass();
  }

  public static <T> T getProxiedElementInternal(BaseElement editable, Class<T> type) {
    // Unchecked cast. A wrong type only fails where the caller uses the result.
    @SuppressWarnings("unchecked")
    T proxyElement = (T)getProxyInvocationHandler(editable).element;
    return proxyElement;
  }

  private static ProcessElementProxyInovcationHandler getProxyInvocationHandler(BaseElement editable) {
    if (isProxied(editable)) {
      InvocationHandler handler = Proxy.getInvocationHandler(editable);
      if (handler instanceof ProcessElementProxyInovcationHandler procesElementProxyInovcationHandler) {
        return procesElementProxyInovcationHandler;
      }
    }
    // Also thrown for null and for proxies backed by a different handler.
    throw new IllegalArgumentException("Given element is not an " + EditableProcessElement.class.getSimpleName());
  }

  private static boolean isProxied(BaseElement editable) {
    if (editable != null && Proxy.isProxyClass(editable.getClass())) {
      return true;
    }
    return false;
  }

  /**
   * Holds the wrapped element, the setter values that getters read back, and the pending setter
   * calls that apply replays.
   */
  public static class ProcessElementProxyInovcationHandler implements InvocationHandler {

    private final BaseElement element;
    private final Map<String, Object> attributes = new HashMap<>();
    private final Map<Method, Object[]> writeInvocations = new HashMap<>();

    private ProcessElementProxyInovcationHandler(BaseElement element) {
      this.element = element;
    }

    public BaseElement getElement() {
      return element;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      // Every parameterless method counts as a read and goes straight to the element unless a
      // buffered value exists.
      if (method.getReturnType() != null && ArrayUtils.isEmpty(method.getParameterTypes())) {
        try {
          return invokeGetter(method, args);
        } catch (InvocationTargetException ex) {
          throw ex.getCause();
        }
      }
      // Only single-argument methods starting with "set" are buffered. Any other call throws.
      if (method.getName().startsWith("set") && args.length == 1) {
        invokeSetter(method, args);
        return null;
      }
      throw new RuntimeException("Method '" + method.getName() + "' is not allowed on this proxy!");
    }

    private Object invokeGetter(Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
      // "getName" and "isName" both give "Name", the same key that "setName" stores under.
      String attribute = removeFirstVerb(method.getName()); //getX or isX or clone
      if (attributes.containsKey(attribute)) {
        return attributes.get(attribute);
      } else {
        // For parameterless calls args is null, which Method.invoke treats as no arguments.
        return method.invoke(element, args);
      }
    }

    /**
     * @param input <code>getOpenBusinessCases</code>
     * @return <code>OpenBusinessCases</code>
     */
    private static String removeFirstVerb(String input) {
      if (input == null) {
        return null;
      }
      // A name with no upper-case letter, such as "clone", is kept whole and so never matches a
      // setter key.
      for (int i = 0; i < input.length(); i++) {
        if (Character.isUpperCase(input.charAt(i))) {
          return input.substring(i);
        }
      }
      return input;
    }

    private void invokeSetter(Method method, Object[] args) {
      // "setName" gives "Name". This must match what removeFirstVerb yields for the getter.
      String attribute = StringUtils.substringAfter(method.getName(), "set");
      attributes.put(attribute, args[0]);
      // Keyed by Method, so repeated calls of one setter keep only the last arguments.
      writeInvocations.put(method, args);
    }

    public void apply() {

      // HashMap order: setters are replayed in no defined order. If one fails, earlier writes stay
      // applied and nothing is cleared.
      for (Map.Entry<Method, Object[]> entry : writeInvocations.entrySet()) {
        Method method = entry.getKey();
        try {
          method.invoke(element, entry.getValue());
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
          throw new RuntimeException("Failed to apply '" + method.getName() + "' on real element", ex);
        }
      }
      // Cleared only after all writes succeed. From then on, getters read from the element again.
      writeInvocations.clear();
      attributes.clear();
    }

  }

}
