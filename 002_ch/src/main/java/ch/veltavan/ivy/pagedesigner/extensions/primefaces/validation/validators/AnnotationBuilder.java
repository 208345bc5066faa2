/*
 * Builds annotation instances at runtime. Each withAttribute call stores a name/value pair in a
 * pending AttributeGetter. A call to build wraps that getter in a dynamic proxy that implements
 * the requested annotation interface. Each method call on the proxy returns the value stored under
 * that method's name, or else the method's declared default. The builder is reusable because build
 * starts a fresh getter after each proxy.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class AnnotationBuilder
{

  private AttributeGetter attributeGetter;

  public AnnotationBuilder()
  {
    attributeGetter = new AttributeGetter();
  }

  @SuppressWarnings("unchecked")
  public <A extends Annotation> A build(Class<A> annotation)
  {
    ClassLoader classLoader = annotation.getClassLoader();

    A annotationInstance = (A) Proxy.newProxyInstance(classLoader, new Class[]
    { annotation }, attributeGetter);

    // The proxy keeps the old getter. Replacing it here means later withAttribute calls cannot
    // change an annotation already built or leak into the next one.
    attributeGetter = new AttributeGetter();

    return annotationInstance;
  }
  
  public AnnotationBuilder withAttribute(String name, Object value)
  {
    attributeGetter.putAttribute(name, value);

    return this;
  }

  private static class AttributeGetter implements InvocationHandler
  {

    private final Map<String, Object> attributeMap = new HashMap<>();

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
      if (attributeMap.containsKey(method.getName()))
      {
        return attributeMap.get(method.getName());
      }

      // An attribute that was not set falls back to the default declared in the annotation type.
      // For a method without a default, getDefaultValue returns null.
      return method.getDefaultValue();
    }

    public void putAttribute(String name, Object value)
    {
      attributeMap.put(name, value);
    }

  }

}
