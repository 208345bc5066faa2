/*
 * Copies the attribute values of a DOM element onto a target object by calling the object's public
 * one-argument set methods through reflection. process first collects those methods from the
 * target's class and then runs the CMS expansion transform, which returns a copy of the element.
 * For each method it derives an attribute name from the method name, and, if the copy has that
 * attribute, passes the attribute's string value to a MethodInvoker, which converts it to the
 * parameter type.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.utils;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.utils.reflect.ComponentIDSetter;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.utils.reflect.MethodInvoker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Element;

public class ComponentAttributesSetter
{
  private final static String PREFIX_SET = "set";
  private final Element fSrcElement;
  private final Object fTargetObject;
  private final Class<?> fClass;

  public ComponentAttributesSetter(Element srcElement, Object targetObject)
  {
    fSrcElement = srcElement;
    fTargetObject = targetObject;
    fClass = targetObject.getClass();
  }

  public void process()
  {
    List<Method> setterMethods = getSetterMethods(fClass);
    // Attributes are read from the clone returned by the transform, not from fSrcElement itself.
    Element clonedElement = TransformUtil.proceedCmsTransformation(fSrcElement);
    invokeSetterMethods(clonedElement, setterMethods, fTargetObject);
  }

  private List<Method> getSetterMethods(Class<?> paraClass)
  {
    Method[] methods = paraClass.getMethods();
    List<Method> setterMethods = new ArrayList<>();
    for (Method method : methods)
    {
      String methodName = method.getName();
      Class<?>[] parameterTypes = method.getParameterTypes();
      // getMethods also returns inherited public methods. The length check skips a bare set(x).
      // Any other name starting with "set" matches, so setup(x) is taken too and maps to the
      // attribute "up".
      if (methodName.startsWith(PREFIX_SET) && methodName.length() > PREFIX_SET.length() && parameterTypes.length == 1)
      {
        setterMethods.add(method);
      }
    }
    return setterMethods;
  }

  private void invokeSetterMethods(Element srcElement, List<Method> setterMethods, Object object)
  {
    for (Method method : setterMethods)
    {
      invokeSetterMethod(srcElement, object, method);
    }
  }

  private void invokeSetterMethod(Element srcElement, Object object, Method method)
  {
    // Drops the three-letter prefix and lowercases the first character, so setStyleClass is
    // matched against the attribute "styleClass".
    String attributeName = StringUtils.uncapitalize(method.getName().substring(3));
    if (srcElement.hasAttribute(attributeName))
    {
      MethodInvoker invoker = createMethodInvoker(object, method, attributeName);
      String valueAsString;
      // For tab and fieldset elements in an SSE DOM, the attribute's source text is used as
      // written, so entity references are not decoded the way getAttribute would decode them.
      if (srcElement instanceof IDOMElement && (PrimefacesHelper.isTab(srcElement) || PrimefacesHelper.isFieldset(srcElement)))
      {
        IDOMAttr attr = (IDOMAttr) srcElement.getAttributeNode(attributeName);
        valueAsString = attr.getValueSource();
      }
      else
      {
        valueAsString = srcElement.getAttribute(attributeName);
      }

      invoker.invoke(valueAsString);
    }
  }

  private MethodInvoker createMethodInvoker(Object object, Method method, String attributeName)
  {
    // Only the "id" attribute goes through ComponentIDSetter; every other attribute uses the plain
    // MethodInvoker.
    if ("id".equals(attributeName))
    {
      return new ComponentIDSetter(object, method);
    }
    return new MethodInvoker(object, method);
  }
}
