/*
 * Static helpers for Axis2-generated code. One turns a namespace into the package name that
 * URLProcessor derives, with a repair attempt for URLs that contain doubled slashes. The other
 * lists the Java classes an operation returns, including the value types of JAX-RPC holder
 * parameters.
 */
package ch.veltavan.ivy.webservice.restricted.exec.axis2;

import ch.veltavan.ivy.webservice.call.JaxRpcUtil;
import ch.veltavan.ivy.webservice.config.ParameterAssignment;
import ch.veltavan.util.BoxingUtil;

import java.util.ArrayList;

import org.apache.axis2.util.URLProcessor;

public class WsdlAxis2Util
{
  public static String getAxisMagicPackageName(String namespace)
  {
    if (namespace == null)
    {
      return namespace;
    }
    String proposedNameSp = URLProcessor.makePackageName(namespace);
    if (proposedNameSp == null)
    {
      if (namespace.contains("//"))
      {
        String repairStr = namespace.toLowerCase();
        if (repairStr.startsWith("http://"))
        {
          String cutStr = repairStr.substring(7);
          if (cutStr.contains("//"))
          {
            String proposedRepairedNameSp = URLProcessor.makePackageName(cutStr.replaceAll("//", "/"));
            if (proposedRepairedNameSp != null)
            {
              return proposedRepairedNameSp;
            }
          }
        }
      }
      return "";
    }
    return proposedNameSp.replaceAll("\\\\", "_");
  }

  /**
   * Returns an empty array for a void or blank return type without holders, and the return class
   * alone, with primitives wrapped, when there are no holders. Otherwise it returns the return
   * class, if it is not void or blank, followed by each holder's value type in order, so "int"
   * with two holders yields three classes, starting with Integer.
   */
  public static Class<?>[] getAxisReturnTypes(
          String javaReturnType,
          ParameterAssignment[] jaxRpcHolderParameters,
          ClassLoader classLoader)
          throws ClassNotFoundException
  {
    if (((javaReturnType.equals("void")) || (javaReturnType.trim().equals("")))
            && ((jaxRpcHolderParameters == null) || (jaxRpcHolderParameters.length == 0)))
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
      {
        result.add(BoxingUtil.getWrapperClass(javaReturnType));
      }
      else
      {
        result.add(Class.forName(
                javaReturnType, true, classLoader));
      }
    }
    for (int i = 0; i < jaxRpcHolderParameters.length; i++)
    {
      Class<?> c = Class.forName(
              jaxRpcHolderParameters[i].parameterType, true, classLoader);
      assert (JaxRpcUtil.isJaxRpcHolder(c)) : "Should be a jac rpc holder";

      result.add(JaxRpcUtil.getValueTypeOfJaxRpcHolder(c));
    }
    return result.toArray(new Class[0]);
  }
}
