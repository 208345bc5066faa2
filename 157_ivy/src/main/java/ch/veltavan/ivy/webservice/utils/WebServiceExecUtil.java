/*
 * Resolves the classes involved in an Axis web service call. It picks the JAX-RPC holder
 * parameters out of a parameter list, builds the ordered list of classes a call returns, and
 * derives a field name and type from matching get/set method pairs. getAxisReturnTypes expects
 * holders already filtered by getAxisJaxRpcHolderParameters, loads them again with initialization
 * and unwraps each one to its value type. The three public field methods each rescan the method
 * array through detectFirstFieldMethods.
 */
package ch.veltavan.ivy.webservice.utils;

import ch.veltavan.ivy.webservice.call.JaxRpcUtil;
import ch.veltavan.ivy.webservice.config.ParameterAssignment;
import ch.veltavan.log.Logger;
import ch.veltavan.util.BoxingUtil;
import ch.veltavan.util.Pair;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WebServiceExecUtil
{
  private static final Logger LOGGER = Logger.getPackageLogger(WebServiceExecUtil.class);

  /**
   * Extracts the java parameters whose types are jax rpc holders
   * (out or in/out values).
   * 
   * @param javaParams
   * @param classLoader
   * @return the holder parameters
   */
  public static ParameterAssignment[] getAxisJaxRpcHolderParameters(
          ParameterAssignment[] javaParams, ClassLoader classLoader)
  {
    //all candidates are jax rpc compliant out parameters (and in/out)
    ArrayList<ParameterAssignment> holders = new ArrayList<ParameterAssignment>();
    // javaParams must be non-null; the result keeps their input order.
    for (int i = 0; i < javaParams.length; i++)
    {
      Class<?> clazz;
      // Loads each type without running static initializers; a type that cannot be loaded is
      // logged and left out instead of failing the whole list.
      try
      {   
      //initialize=false, because only check if is jac rpc complaint without initialisation!
        clazz = Class.forName(javaParams[i].parameterType, false, classLoader);

        if(JaxRpcUtil.isJaxRpcHolder(clazz))
        {
          holders.add(javaParams[i]);
        }
      }
      catch (ClassNotFoundException ex)
      {
        LOGGER.warn("Jax RPC compliant parameter candidate class could not be loaded.", ex);
      }
    }
    holders.trimToSize();
    // Returns an empty array, never null, when no parameter is a holder.
    return holders.toArray(new ParameterAssignment[0]);
  }

  public static Class<?>[] getAxisReturnTypes(final String javaReturnType, final ParameterAssignment[] jaxRpcHolderParameters,
          final ClassLoader classLoader) throws ClassNotFoundException
  {

    //nothing to return if there is neither a return type nor a holder parameter
    if ((javaReturnType.equals("void") || javaReturnType.trim().equals(""))
            && (jaxRpcHolderParameters == null || jaxRpcHolderParameters.length == 0))
    {
      // Neither a real return type nor any holder gives an empty array; javaReturnType must be
      // non-null, and whitespace only counts as no return type.
      return new Class<?>[] {};
    }
    // the axis return type includes every (accessible) return parameter!
    // check here if there are any holder parameters ("In/Out" or "Out").
    // they are included with an unwrapped type
    if (jaxRpcHolderParameters == null || jaxRpcHolderParameters.length == 0)
    {
      // Primitive names map to their wrappers, for example "int" gives Integer.class, because
      // Class.forName cannot load primitive names.
      if (BoxingUtil.isPrimitiveType(javaReturnType))
      {
        return new Class<?>[] {BoxingUtil.getWrapperClass(javaReturnType)};
      }
      else
      {      
        // Other types are loaded with initialization, and a class that cannot be found propagates
        // as ClassNotFoundException.
        return new Class<?>[] {Class.forName(javaReturnType, true, classLoader)};
      }
    }
    else
    {
      List<Class<?>> result = new ArrayList<Class<?>>();
      // Uses the same void or blank test as above, so a void method with holders yields only the
      // holder value types.
      if (!javaReturnType.equals("void") && !javaReturnType.trim().equals(""))
      {
        //add return type first
        if (BoxingUtil.isPrimitiveType(javaReturnType))
        {
          result.add(BoxingUtil.getWrapperClass(javaReturnType));
        }
        else
        {         
          result.add(Class.forName(javaReturnType, true, classLoader));
        }
      }
      //add holder parameter return types
      for (int i = 0; i < jaxRpcHolderParameters.length; i++)
      {
        // Example: return type "int" with one holder parameter gives [Integer.class, the value
        // type of that holder].
        Class<?> c = Class.forName(jaxRpcHolderParameters[i].parameterType, true, classLoader);
        // The assert is checked only when assertions are enabled.
        assert(JaxRpcUtil.isJaxRpcHolder(c)) : "Should be a jac rpc holder";
        result.add(JaxRpcUtil.getValueTypeOfJaxRpcHolder(c));
      }
      return result.toArray(new Class[0]);
    }
  }

  public static String detectFirstFieldNameByMethods(Method[] methods)
  {
    return detectFirstFieldMethods(methods).getLeft();
  }
    
  public static Class<?>[] detectFirstFieldTypeByMethods(Method[] methods)
  {
    return detectFirstFieldMethods(methods).getRight();
  }
  
  public static Method detectFirstFieldGetterOrSetterMethodByMethods(Method[] methods, boolean isGetter)
  {
    // Example: methods getName and setName give "Name", so isGetter true looks up "getName"; the
    // first method with exactly that name is returned, whatever its parameters.
    String fieldName = detectFirstFieldNameByMethods(methods);
    if (fieldName != null && fieldName.length() != 0)
    {
      String setterMethodName;

      setterMethodName = (isGetter ? "get" : "set") + fieldName;

      for (Method candidate : methods)
      {
        if (setterMethodName.equals(candidate.getName()))
        {
          return candidate;
        }
      }
    }
    // null when no get/set pair exists.
    return null;
  }

  private static Pair<String, Class<?>[]> detectFirstFieldMethods(Method[] methods)
  {
    List<String> getterFieldCandidates = new LinkedList<String>();
    List<String> setterFieldCandidates = new LinkedList<String>();

    for (Method examinedMethod : methods)
    {
      String methodName = examinedMethod.getName();
      // Names of three characters or fewer leave no field name after the prefix.
      if (methodName == null || methodName.length() <= 3)
      {
        continue;
      }
      if (methodName.startsWith("set"))
      {
        String fieldCandidate = methodName.substring(3);
        // A set that follows its get completes the pair, and the field type is the setter's
        // parameter types.
        if (getterFieldCandidates.contains(fieldCandidate))
        {
          Method setterCandidate = examinedMethod;
          Class<?>[] parameterTypes = setterCandidate.getParameterTypes();
          return new Pair<String, Class<?>[]>(fieldCandidate, parameterTypes);
        }
        else
        {
          setterFieldCandidates.add(fieldCandidate);
        }
      }
      else if (methodName.startsWith("get"))
      {
        String fieldCandidate = methodName.substring(3);
        // A get that follows its set completes the pair, and the type is the getter's return type
        // in a one-element array; for [getName, setAge, setName] the scan returns ("Name",
        // parameter types of setName) as soon as setName is reached.
        if (setterFieldCandidates.contains(fieldCandidate))
        {
          Method getterCandidate = examinedMethod;
          return new Pair<String, Class<?>[]>(fieldCandidate, new Class<?>[] {getterCandidate.getReturnType()});
        }
        else
        {
          getterFieldCandidates.add(fieldCandidate);
        }
      }
    }
    
    // No pair gives a null name and an empty type array; only the get and set prefixes count, so
    // is-getters never form a pair.
    return new Pair<String, Class<?>[]>(null, new Class<?>[0]);
  }
}
