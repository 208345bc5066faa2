/*
 * Collects the script methods of one owner class. build adds the owner's public Java methods,
 * minus those rejected by the filter or by BridgeChecker. It then lets the pluggable
 * ISpecialMethodBuilder add type-specific methods, and adds each standard method whose name and
 * argument types are still free. Finally it removes same-signature duplicates, sorts, logs any
 * collision that remains, and returns an unmodifiable copy. All of these steps work on the one
 * shared methods list, so their order decides which definition wins.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.ivy.scripting.exceptions.classDef.ReferencedClassNotFoundException;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyScriptRejectionFilter;
import ch.veltavan.ivy.scripting.types.impl.ArrayClass;
import ch.veltavan.ivy.scripting.util.BridgeChecker;
import ch.veltavan.log.Logger;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

final class IvyMethodBuilder
{
  private final static Logger LOGGER = Logger.getClassLogger(IvyClassMemberBuilder.class);
  private final IIvyClass<?> ownerClass;
  private final IIvyScriptClassRepository repository;
  private final IIvyScriptRejectionFilter filter;
  private final ISpecialMethodBuilder specialMethodBuilder;
  
  /**
   * Working list filled in place by every step of build, including the special method builder.
   */
  private final List<IIvyMethod> methods = new ArrayList<>();

  IvyMethodBuilder(IIvyClass<?> ownerClass, IIvyScriptClassRepository repository, 
          IIvyScriptRejectionFilter filter, ISpecialMethodBuilder specialMethodBuilder)
  {
    this.ownerClass = ownerClass;
    this.repository = repository;
    this.filter = filter;
    this.specialMethodBuilder = specialMethodBuilder;
  }

  List<IIvyMethod> build()
  {
    // Java and special methods are added before the basic ones, so a Java method with the same
    // name and argument types as a standard method keeps its place. Duplicates are removed before
    // check, so check only sees collisions that survive.
    try
    {
      addJava();
      addSpecial();
      addBasic();
      removeDuplicates();
      Collections.sort(methods);
      check();
      return List.copyOf(methods);
    }
    catch (NoClassDefFoundError error)
    {
      // Reflection over the Java class can raise NoClassDefFoundError when a class the owner
      // references cannot be loaded. It is rethrown as a scripting exception naming the owner.
      throw new ReferencedClassNotFoundException(ownerClass.getName(), error.getMessage(), error);
    }
  }

  private void addJava()
  {
    Class<?> javaClass = ownerClass.getJavaClass();
    
    // Copied into a mutable list, because rejected methods are removed through the iterator and
    // the same list is handed to BridgeChecker.
    ArrayList<Method> javaMethods = new ArrayList<>(List.of(javaClass.getMethods()));
    boolean isComparable = Comparable.class.isAssignableFrom(javaClass);
    
    Iterator<Method> it = javaMethods.iterator();
    while (it.hasNext())
    {
      Method javaMethod = it.next();
      if (!filter.isRejected(javaMethod) && !BridgeChecker.isRealBridge(javaMethod, javaMethods))
      {
        addJava(javaMethod, isComparable);
      }
      else
      {
        // Dropped from javaMethods, so later isRealBridge calls are given only the methods not yet
        // removed.
        it.remove();
      }
    }
  }
  
  private void addJava(Method javaMethod, boolean isComparable)
  {
    Class<?> javaClass = ownerClass.getJavaClass();
    // findOrTryToMake may return a different Method than the one passed in, or null; null means
    // the method is skipped.
    javaMethod = new AccessibleJavaMethod(javaClass, javaMethod).findOrTryToMake();
    if (javaMethod == null)
    {
      return;
    }
    
    Class<?>[] paramTypes = javaMethod.getParameterTypes();
    IIvyClass<?> returnType = evaluateReturnType(javaMethod, paramTypes);
    List<IIvyClass<?>> ivyParamTypes = evaluateParamTypes(javaMethod, paramTypes);

    methods.add(new IvyJavaMethod(ownerClass, javaMethod, returnType, ivyParamTypes));
    // A one-argument compareTo on a Comparable owner also yields the hidden operators <, <=, > and
    // >=, with the same parameter types.
    if (isComparable && paramTypes.length == 1 && "compareTo".equals(javaMethod.getName()))
    {
      addCompareTo(repository.getBooleanClass(), ivyParamTypes);
    }
  }

  private IIvyClass<?> evaluateReturnType(Method javaMethod, Class<?>[] paramTypes)
  {
    // && binds tighter than ||. So a no-argument clone always returns the owner type, while
    // deepClone does so only on CompositeObject owners.
    if (paramTypes.length == 0 && ("clone".equals(javaMethod.getName()) ||
            "deepClone".equals(javaMethod.getName()) && CompositeObject.class.isAssignableFrom(ownerClass.getJavaClass())))
    {
      return ownerClass;
    }
    else
    {
      Class<?> javaReturnType = javaMethod.getReturnType();
      // Void methods are typed as returning the owner, which matches IvyJavaMethod returning the
      // receiver for void calls. The generic return type is passed on, so the repository can see
      // type arguments.
      return javaReturnType == Void.TYPE ? ownerClass : repository.getIvyClassForType(javaMethod.getGenericReturnType());
    }
  }

  private List<IIvyClass<?>> evaluateParamTypes(Method javaMethod, Class<?>[] paramTypes)
  {
    Type[] javaParamGenTypes = javaMethod.getGenericParameterTypes();
    ArrayList<IIvyClass<?>> ivyParamTypes = new ArrayList<>(paramTypes.length);
    int argCount = paramTypes.length;
    boolean isVarArgs = javaMethod.isVarArgs();
    // For varargs, the array parameter is replaced by its member type. For example, m(int,
    // String...) maps int, then String[] becomes String, giving two script parameter types.
    if (isVarArgs)
    {
      --argCount;
    }
    for (int i = 0; i < argCount; ++i)
    {
      ivyParamTypes.add(repository.getIvyClassForType(javaParamGenTypes[i]));
    }
    if (isVarArgs)
    {
      IIvyClass<?> varArgType = repository.getIvyClassForType(javaParamGenTypes[argCount]);
      if (varArgType instanceof ArrayClass)
      {
        varArgType = ((ArrayClass) varArgType).getMemberType();
      }
      else
      {
        // A non-array varargs type is only logged; it is still added unchanged.
        LOGGER.error("Strange type {0} of last varArg-parameter", new Object[] { varArgType });
      }
      ivyParamTypes.add(varArgType);
    }
    return ivyParamTypes;
  }

  @SuppressWarnings("java:S3740")
  private void addCompareTo(IIvyClass<Boolean> booleanType, List<IIvyClass<?>> ivyParamTypes)
  {
    // Each operator calls compareTo on the target and maps the sign to a Boolean. A result of -1
    // makes < and <= true and > and >= false.
    methods.add(
            IvyBuiltInMethod.create("<")
            .returnType(booleanType)
            .argumentTypes(ivyParamTypes)
            .hidden()
            .implementation((target, args) -> ((Comparable<Object>) target).compareTo(args[0]) < 0 ? Boolean.TRUE : Boolean.FALSE)
            .toIvyBuiltInMethod());
    methods.add(
            IvyBuiltInMethod.create("<=")
            .returnType(booleanType)
            .argumentTypes(ivyParamTypes)
            .hidden()
            .implementation((target, args) -> ((Comparable<Object>) target).compareTo(args[0]) <= 0 ? Boolean.TRUE : Boolean.FALSE)
            .toIvyBuiltInMethod());
    methods.add(
            IvyBuiltInMethod.create(">")
            .returnType(booleanType)
            .argumentTypes(ivyParamTypes)
            .hidden()
            .implementation((target, args) -> ((Comparable<Object>) target).compareTo(args[0]) > 0 ? Boolean.TRUE : Boolean.FALSE)
            .toIvyBuiltInMethod());
    methods.add(
            IvyBuiltInMethod.create(">=")
            .returnType(booleanType)
            .argumentTypes(ivyParamTypes)
            .hidden()
            .implementation((target, args) -> ((Comparable<Object>) target).compareTo(args[0]) >= 0 ? Boolean.TRUE : Boolean.FALSE)
            .toIvyBuiltInMethod());
  }  

  private void addSpecial()
  {
    // Receives the live list, so anything it adds goes through the same duplicate removal, sort
    // and check.
    specialMethodBuilder.build(ownerClass, methods, repository);
  }  
  
  private void addBasic()
  {
    addIfNotYetDefined(StandardMethods.createIsNotInitializedMethod("isNull", repository));
    addIfNotYetDefined(StandardMethods.createIsNotInitializedMethod("isDefault", repository));
    addIfNotYetDefined(StandardMethods.createIsInitializedOperator(repository));

    addIfNotYetDefined(StandardMethods.createEqualsOperator(repository));
    addIfNotYetDefined(StandardMethods.createNotEqualsOperator(repository));
    addIfNotYetDefined(StandardMethods.createToStringMethod(repository));
    addIfNotYetDefined(StandardMethods.createEqualsMethod(repository));
    addIfNotYetDefined(StandardMethods.createHashCodeMethod(repository));
    addIfNotYetDefined(StandardMethods.createToTypeMethod(repository));

    addIfNotYetDefined(StandardMethods.createToNumberMethod(repository));
    addIfNotYetDefined(StandardMethods.createToDurationMethod(repository));
    addIfNotYetDefined(StandardMethods.createToIvyDateMethod(repository));
    addIfNotYetDefined(StandardMethods.createToDateTimeMethod(repository));
    addIfNotYetDefined(StandardMethods.createToTimeMethod(repository));
    addIfNotYetDefined(StandardMethods.createToBooleanMethod(repository));
    addIfNotYetDefined(StandardMethods.createFormatMethod(repository));
  }
  
  private void removeDuplicates()
  {
    new RemoveDuplicates(methods).remove();
  }
  
  private void addIfNotYetDefined(IvyMethod method)
  {
    // Linear scan comparing the name and the argument type list with equals. Any earlier method
    // with the same pair, whether Java or special, suppresses the standard one.
    for (IIvyMethod definedMethod : methods)
    {
      if (method.getName().equals(definedMethod.getName()) && method.getArgumentTypes().equals(definedMethod.getArgumentTypes()))
      {
        return;
      }
    }
    methods.add(method);
  }
  
  /**
   * Only logs, and stops at the first repeated signature, so later collisions go unreported and
   * the list is still returned. Signature equality is name plus list equality of the argument
   * types.
   */
  private void check()
  {
    HashSet<Signature> signatures = new HashSet<>();
    for (IIvyMethod method : methods)
    {
      Signature signature = new Signature(method.getName(), method.getArgumentTypes());
      if (signatures.contains(signature))
      {
        LOGGER.error("IvyClass {0} has to methods {1} {2} with same signature",
                new Object[] { ownerClass.getName(), method.getName(), method.getArgumentDescription() });
        return;
      }
      signatures.add(signature);
    }
  }

  /**
   * Strategy for type-specific methods. It gets the live methods list and may add to it.
   */
  interface ISpecialMethodBuilder
  {
    void build(IIvyClass<?> ownerClass, List<IIvyMethod> methods, IIvyScriptClassRepository repository);
  }
}
