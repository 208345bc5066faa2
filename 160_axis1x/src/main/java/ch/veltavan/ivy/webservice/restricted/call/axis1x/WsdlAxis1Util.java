/*
 * Maps WSDL data to what Axis 1 generated Java code uses: a package name derived from a namespace,
 * and the classes one operation call yields. getAxisReturnTypes lists the declared return type
 * first, then the value types of any JAX-RPC holder parameters.
 */
package ch.veltavan.ivy.webservice.restricted.call.axis1x;

import ch.veltavan.ivy.webservice.call.JaxRpcUtil;
import ch.veltavan.ivy.webservice.config.ParameterAssignment;
import ch.veltavan.util.BoxingUtil;

import java.util.ArrayList;

import org.apache.axis.wsdl.toJava.Namespaces;
import org.apache.commons.lang.StringUtils;

public class WsdlAxis1Util
{
  /**
   * Post-processes the Axis name: lowercases the first character and each character after a dot,
   * turns slashes into dots, collapses runs of dots and strips a leading or trailing dot, e.g.
   * "Com.Example//Ws" becomes "com.example.Ws".
   */
  public static String getAxisMagicPackageName(String namespace)
  {
    assert (namespace != null) : "Invalid argument! (namespace must be specifiedè)";

    // A fresh Namespaces with an empty default is used for each call and cleared afterwards, so no
    // mapping carries over between calls.
    Namespaces n = new Namespaces("");
    String result = n.getCreate(namespace);
    n.clear();
    if (!StringUtils.isBlank(result))
    {
      result = result.substring(0, 1).toLowerCase() + result.substring(1, result.length());

      int start = 0;
      int end = 0;
      while (result.indexOf(".", start) > -1)
      {
        start = result.indexOf(".", start) + 1;
        end = start + 1;
        result = result.substring(0, start) + result.substring(start, end).toLowerCase() + result.substring(end, result.length());

        start = end;
      }

    }

    String packageName = result.replace('/', '.');

    packageName = packageName.replaceAll("\\.\\.+", ".");

    if ((packageName.length() > 0) && (packageName.charAt(0) == '.'))
    {
      packageName = packageName.substring(1);
    }

    if ((packageName.length() > 0) && (packageName.charAt(packageName.length() - 1) == '.'))
    {
      packageName = packageName.substring(0, packageName.length() - 1);
    }

    return packageName;
  }

  /**
   * "void" or a blank return type with no holders gives an empty array. With no holders the result
   * is a single class, a primitive such as "int" being mapped to its wrapper. Otherwise the
   * non-void return type comes first, followed by one holder value type per parameter in array
   * order.
   */
  public static Class<?>[] getAxisReturnTypes(String javaReturnType, ParameterAssignment[] jaxRpcHolderParameters, ClassLoader classLoader)
    throws ClassNotFoundException
  {
    if (((javaReturnType.equals("void")) || (javaReturnType.trim().equals(""))) && ((jaxRpcHolderParameters == null) || (jaxRpcHolderParameters.length == 0)))
    {
      return new Class[0];
    }

    if ((jaxRpcHolderParameters == null) || (jaxRpcHolderParameters.length == 0))
    {
      if (BoxingUtil.isPrimitiveType(javaReturnType))
      {
        return new Class[] { BoxingUtil.getWrapperClass(javaReturnType) };
      }
      return new Class[] { Class.forName(javaReturnType, true, classLoader) };
    }

    ArrayList<Class<?>> result = new ArrayList<Class<?>>();

    if ((!javaReturnType.equals("void")) && (!javaReturnType.trim().equals("")))
    {
      if (BoxingUtil.isPrimitiveType(javaReturnType))
        result.add(BoxingUtil.getWrapperClass(javaReturnType));
      else
      {
        result.add(Class.forName(javaReturnType, true, classLoader));
      }
    }

    for (int i = 0; i < jaxRpcHolderParameters.length; i++)
    {
      ParameterAssignment param = jaxRpcHolderParameters[i];
      // Each holder parameter type is loaded through the given class loader, and the type of the
      // value it holds is what gets added.
      Class c = Class.forName(param.parameterType, true, classLoader);
      assert (JaxRpcUtil.isJaxRpcHolder(c)) : "Should be a jac rpc holder";
      result.add(JaxRpcUtil.getValueTypeOfJaxRpcHolder(c));
    }

    return result.toArray(new Class[0]);
  }
}
