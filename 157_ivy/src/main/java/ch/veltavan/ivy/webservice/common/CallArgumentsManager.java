package ch.veltavan.ivy.webservice.common;

import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.process.model.element.activity.value.ws.TypedMapping;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.webservice.call.CallParameterObject;
import ch.veltavan.ivy.webservice.call.JaxRpcUtil;
import ch.veltavan.ivy.webservice.call.WebServiceCallParameters;
import ch.veltavan.ivy.webservice.config.ParameterAssignment;
import ch.veltavan.log.Logger;
import ch.veltavan.util.BoxingUtil;
import ch.veltavan.util.ReflectionUtil;
import ch.veltavan.util.javabean.JavaBeanUtil;

import java.beans.IntrospectionException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>This Object takes care of the evaluation of parameters. It also deals with the 
 * assignment of values to the instances of the types of the Parameters.</p>
 * <p>Note: This class is used by both, the Axis2 engine and the Axis1 engine.</p>
 *
 */
public class CallArgumentsManager
{
  private final static String PARAM_CAST = "({0}) as {1}";
  private final static Logger LOGGER = Logger.getPackageLogger(CallArgumentsManager.class);
  private final ParameterAssignment[] axisParamDef;
  private final List<TypedMapping> ivyParamDef;
  private final ClassLoader classLoader;
  private final IIvyScriptEngine scriptEngine;
  private final IIvyScriptContext scriptContext;
  private final boolean isAxis2;
  private Operation operation;
  
  /**
   * Evaluates the internal parameters and assigne the values to externe
   * parameter objects.
   * 
   * @param axisParamDef
   * @param operation
   * @param classLoader
   * @param scriptEngine
   * @param scriptContext
   * @param isAxis2
   * @return call parameters with their values
   * @throws Exception
   */
  public static WebServiceCallParameters getEvaluatedCallParams(ParameterAssignment[] axisParamDef,
                              Operation operation,
                              ClassLoader classLoader,
                              IIvyScriptEngine scriptEngine,
                              IIvyScriptContext scriptContext,
                              boolean isAxis2) throws Exception
  {
    // Builds a fresh manager for every call, so no state is kept between calls.
    return new CallArgumentsManager(axisParamDef, operation, classLoader, scriptEngine, scriptContext, isAxis2).getEvaluatedCallParams();
  }
  
  /**
   * 
   * @param axisParamDef
   * @param operation
   * @param classLoader
   * @param scriptEngine
   * @param scriptContext
   * @param isAxis2
   */
  public CallArgumentsManager(ParameterAssignment[] axisParamDef,
                              Operation operation,
                              ClassLoader classLoader,
                              IIvyScriptEngine scriptEngine,
                              IIvyScriptContext scriptContext,
                              boolean isAxis2)
  {
    this.axisParamDef = axisParamDef;
    this.operation = operation;
    // The order of this list sets the order of evaluation. Index j of the evaluated values always
    // matches index j of these mappings.
    ivyParamDef = operation.getParameters().asList();
    
    this.classLoader = classLoader;
    this.scriptEngine = scriptEngine;
    this.scriptContext = scriptContext;
    this.isAxis2 = isAxis2;
  }
  
  /**
   * @return the actual call values of the client call 
   * @throws Exception
   */
  public WebServiceCallParameters getEvaluatedCallParams() throws Exception
  {
    // Perform evaluation of ivy expressions of the parameter mappings
    Object[] evaluatedIvyParams = this.evaluateIvyParams();

    // Create the instances of the external parameter types without values
    Object[] callArguments = this.getDefaultInstancesForArgs();

    // Assign the evaluated values of internal parameters to the correct fields of
    // the external parameter objects.
    this.setInscribedMappingValues(evaluatedIvyParams, callArguments);

    return this.toCallParams(callArguments);
  }
  
  /**
   * Evaluates the values for the internal parameters.
   * 
   * @return the values for the internal parameters
   * @throws IvyScriptParserException
   * @throws IvyScriptRuntimeException
   */
  private Object[] evaluateIvyParams() throws IvyScriptParserException, IvyScriptRuntimeException
  {
    List<Object> evaluatedIvyParams = new ArrayList<Object>();
    
    for (TypedMapping mapping : this.ivyParamDef)
    {
      // cast the expression to the declared parameter type
      String castExpression = MessageFormat.format(PARAM_CAST,
                                                   mapping.getIvyScriptExpression(),
                                                   mapping.getParameterType());
      
      evaluatedIvyParams.add(this.scriptEngine.execute(castExpression, this.scriptContext));
    }
    
    return evaluatedIvyParams.toArray(new  Object[evaluatedIvyParams.size()]);
  }
  
  /**
   * Gets the instances of the external parameter types without values
   * 
   * @return the instances of the external parameter types without values
   */
  @SuppressWarnings({ "unchecked" })
  private Object[] getDefaultInstancesForArgs() throws IllegalAccessException, InvocationTargetException
  {
    // There is one slot per external parameter, whatever the number of ivy mappings. Slots that
    // nothing fills stay null.
    Object[] callArguments = new Object[this.axisParamDef.length];

    for (int i = 0; i < callArguments.length; i++)
    {
      // Get the class of the parameter
      Class<?> c = ReflectionUtil.classForName(this.axisParamDef[i].parameterType, true, this.classLoader);
      
      // Holders get an instance with either engine. For Axis1, a non-holder slot stays null until
      // a mapping fills it.
      if (JaxRpcUtil.isJaxRpcHolder(c))
      {
        callArguments[i] = ReflectionUtil.createDefaultInstance(c);
      }
      // If the parameter is no JAX-RPC Holder, only Axis2 gets a default instance
      else if (this.isAxis2)
      {
        // Create an instance of this class.
        callArguments[i] = ReflectionUtil.createDefaultInstance(c);

        //Get the param of request and check the settings for mapping null fields inside the type        
        if (this.operation.getRequestParameterMappingOptions().isAutoInitializeFirstLevelFields())
        {
          // find for all setters with one ADBBean parameter a field which has a special name
          // -> if such a field is found, no action is performed otherwise a new instance
          //  of the parameter is created
          this.autoInitializeFirstLevelFields(callArguments[i], c);          
        }
      }

      // Check if the parameter is of primitive type like boolean, int etc.
      // and create an instance of the wrapper class for each numeric primitive type.
      if (BoxingUtil.isPrimitiveType(this.axisParamDef[i].parameterType))
      {
        // This replaces any instance created above. Every numeric primitive starts as Integer 0,
        // while non-numeric primitives such as boolean keep what was set above.
        Class<Object> wrapper = (Class<Object>) BoxingUtil.getWrapperClass(this.axisParamDef[i].parameterType);
        if(Number.class.isAssignableFrom(wrapper))
        {
          // We set the value 0 (zero)
          callArguments[i] = Integer.valueOf(0);
        }
      }
    }
    
    return callArguments;
  }

  /**
   * Find for all setters with one ADBBean parameter a field which has a special name
   * ("local" + setter-name without "set" + "Tracker").
   * -> If such a field is found, no action is performed otherwise a new instance
   *  of the parameter is created (this happens only if the Web Service connector
   *  was created with Axis2).
   * 
   * @param callArgument
   * @param c
   * @throws IllegalAccessException 
   * @throws IllegalArgumentException 
   * @throws InvocationTargetException 
   */
  private void autoInitializeFirstLevelFields(Object callArgument, Class<?> c) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
    // getMethods also returns inherited public setters, so setters from superclasses are
    // initialized too.
    for (Method method : c.getMethods())
    {
      // check for set methods
      if (method.getName().startsWith("set"))
      {
        if (this.hasOnlyOneADBBeanParameter(method))
        {
          // field name according the schema:
          //    local<setter-name without "set">Tracker
          
          String attributeName = method.getName();
          // For example, setter "setAddress" gives the field name "localAddress" + "Tracker", that
          // is "localAddressTracker". getDeclaredField searches only c itself, not its
          // superclasses.
          attributeName = new StringBuilder().append("local").append(attributeName.substring("set".length(), attributeName.length())).append("Tracker").toString();
          try
          {
            // Look for a field with the desired name
            c.getDeclaredField(attributeName);
            // If this field exists no new ADBBean is instantiated
          }
          catch (NoSuchFieldException ex)
          {
            // The field is missing, so the setter gets a default instance of its single parameter
            // type.
            method.invoke(callArgument, ReflectionUtil.createDefaultInstance(method.getParameterTypes()[0]));
          }
        }
        // Ignore all setter methods that are not satisfying the ADBBean criterias
      }      
    }
  }
  
  /**
   * Checks if a method has exactly one ADBBean parameter
   * 
   * @param method
   * @return true, if method has exactly one ADBBean parameter
   */
  private boolean hasOnlyOneADBBeanParameter(Method method)
  {
    // The parameter type must declare exactly one interface itself, and that interface must be
    // ADBBean. A type that declares a second interface, or inherits ADBBean from a superclass,
    // does not match.
    if(method.getParameterTypes().length == 1 && method.getParameterTypes()[0].getInterfaces().length == 1)
    {
      if (CallArgumentsManager.isAxis2ADBBean(method.getParameterTypes()[0].getInterfaces()[0]))
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * @param type 
   * @return TRUE if the parameter type is a Axis2 ADBBean
   */
  private static boolean isAxis2ADBBean(Class<?> type)
  {
    // Comparing by name needs no Axis2 class on this class path, and it matches types loaded by
    // any class loader.
    return type.getName().equals("org.apache.axis2.databinding.ADBBean");
  }
  
  /**
   * Assign the values of internal parameters
   * 
   * @param evaluatedIvyParams is the array of the internal parameter's value objects.
   * @param callArguments is the array of the external parameter's objects.
   * 
   * @throws ClassNotFoundException
   * @throws IntrospectionException
   */
  @SuppressWarnings("unchecked")
  private void setInscribedMappingValues(Object[] evaluatedIvyParams, Object[] callArguments)
  throws ClassNotFoundException, IntrospectionException
  {
    // Every mapping is checked against every external parameter. Later mappings win, so a
    // whole-value mapping after field mappings replaces the object those field mappings filled.
    for (int i = 0; i < callArguments.length; i++) // iterate over external parameters
    {
      for (int j = 0; j < this.ivyParamDef.size(); j++) // iterate over the mappings from internal parameters to external parameters
      {
        // step over a null value
        if(evaluatedIvyParams[j] == null && (!this.operation.getRequestParameterMappingOptions().isMapNullValues()))
        {
          continue;
        }
        
        String ivyParamName = this.ivyParamDef.get(j).getParameterName();

        // An exact name match assigns the whole parameter. Dotted names are handled below.
        if (ivyParamName.equals(this.axisParamDef[i].parameterName))
        {
          Class<Object> type = null;

          if (BoxingUtil.isPrimitiveType(this.axisParamDef[i].parameterType))
          {
            type = (Class<Object>) BoxingUtil.getWrapperClass(this.axisParamDef[i].parameterType);
          }
          else
          {
            type = (Class<Object>) Class.forName(this.axisParamDef[i].parameterType, true, this.classLoader);
          }

          // If an internal parameter is mapped to the whole value of an external parameter
          // but the external parameter is a JAX-RPC Holder
          if (JaxRpcUtil.isJaxRpcHolder(type))
          {
            // JAX-RPC Holder can only be initiated with a value (constructor) but they
            // provide no setter method to assign such a value.
            try
            {
              // Create a JAX-RPC Holder with the constructor which takes the value's class
              Constructor<?> constr = type.getConstructor(evaluatedIvyParams[j].getClass());
              // Create an instance of the JAX-RPC Holder with the value internal parameter's value
              callArguments[i] = constr.newInstance(new Object[]
              {
                evaluatedIvyParams[j]
              });
            }
            catch (Exception ex)
            {
              // The argument becomes null when no holder constructor takes the value's class or
              // construction fails.
              LOGGER.error("Unexpected exception during argument evaluation.", ex);
              // set NULL in this case
              callArguments[i] = null;
            }
          }
          // If the external parameter isn't a JAX-RPC Holder just assign the value of the internal parameter.
          else
          {
            callArguments[i] = evaluatedIvyParams[j];
          }
        }
        // If an internal parameter is mapped to a field of an external parameter is must match to
        // the schema: <externalParameterName><".><fieldName>
        else if (ivyParamName.contains("."))
        {
          // If the actual assignment is parts of the external parameter doesn't has an instance 
          // -> create an default instance of this parameter.
          if(null == callArguments[i])
          {
            // This runs before the prefix check. Any dotted mapping therefore gives every
            // still-null argument a default instance, even one that does not match the prefix.
            callArguments[i] = ReflectionUtil.createDefaultInstance(this.axisParamDef[i].parameterType,this.classLoader);
          }
          
          // Check if the externalParameterName matches the actual externalPameter
          String prefix = ivyParamName.substring(0, ivyParamName.indexOf("."));
          if (prefix.equals(this.axisParamDef[i].parameterName))
          {
            // If the external parameter object which contains the field we whant to assign a value 
            // to is a Holder we have to check if any value was already assigned to the holder.
            if (JaxRpcUtil.isJaxRpcHolder(callArguments[i].getClass()))
            {
              // The callArugments[i] is the actual Holder where we want to assign the value to.
              // Check if the holder already contains any value
              Object innerObject = JaxRpcUtil.getValueOfJaxRpcHolder(callArguments[i]);
              // If nothing is assigned yet assign a default new instance
              if(null == innerObject)
              {
                innerObject = ReflectionUtil.createDefaultInstance(JaxRpcUtil.getValueTypeOfJaxRpcHolder(callArguments[i].getClass()));
              }
              // set the field of the inner object which we want
              JavaBeanUtil.setFieldValueRecursively(
                  innerObject,
                  ivyParamName.substring(ivyParamName.indexOf(".") + 1),
                  evaluatedIvyParams[j]);              
              
              // assign the inner object to the Holder by creating a Holder with the desired value.
              try
              {
                // A holder cannot be changed in place, so a new holder is built around the inner
                // object. On failure the old holder stays in the slot.
                Constructor<?> constr = callArguments[i].getClass().getConstructor(innerObject.getClass());
                callArguments[i] = constr.newInstance(new Object[]
                {
                  innerObject
                });
              }
              catch (Exception ex)
              {
                LOGGER.error("Unexpected exception during argument evaluation", ex);
              }
            }
            // In any other case we just change, as written in the scripts, one of the fields
            else
            {
              JavaBeanUtil.setFieldValueRecursively(
                                  callArguments[i],
                                  ivyParamName.substring(ivyParamName.indexOf(".") + 1),
                                  evaluatedIvyParams[j]);
            }
          }
        }
      }
    }
  }
  
  /**
   * Create the return object filled with the values of the call arguments
   * @param callArguments
   * @return the call parameters
   */
  private WebServiceCallParameters toCallParams(Object[] callArguments)
  {
    WebServiceCallParameters result = new WebServiceCallParameters();
    CallParameterObject[] callValues = new CallParameterObject[callArguments.length];
    
    for(int i=0; i<callValues.length; i++)
    {
      // The result keeps the order of the Axis parameter definitions, with null where nothing was
      // assigned.
      callValues[i] = new CallParameterObject(this.axisParamDef[i].parameterName,  callArguments[i]);
    }
    
    result.setInputObjects(callValues);

    return result;
  }
}
