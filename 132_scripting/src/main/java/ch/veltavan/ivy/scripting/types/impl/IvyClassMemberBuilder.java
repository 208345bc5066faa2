package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.classDef.ReferencedClassNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptReadOnlyException;
import ch.veltavan.ivy.scripting.types.impl.ArrayClass;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyJavaConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyJavaField;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyJavaMethod;
import ch.veltavan.ivy.scripting.util.StaticHelper;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.restricted.help.HelpTextBuilder;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.classmembers.IInvokable;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.IIvyScriptVisibilityFilter;
import ch.veltavan.ivy.scripting.types.classmembers.IJavaInvokable;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.log.Logger;
import ch.veltavan.util.Pair;
import ch.veltavan.util.ReflectionUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation for generating methods, fields, and constructors for (java)classes. First, all
 * methods, fields, and constructors defined by java reflection are collected.
 * 
 * 
 * Then some artificial kinds of methods are added:
 * <ul>
 * <li>(Artificial methods are implemented by {@link IvyMethod} or {@link ch.veltavan.ivy.scripting.types.impl.StandardMethods}.)</li>
 * <li>&lt;, &lt;=, &gt;, &gt;= for comparable classes.</li>
 * <li>isNull(), isDefault()</li>
 * <li>all the standard methods: toString(), toDateTime(), etc.</li>
 * <li>property fields: a getX() with a matching setX() becomes a property field ('x')</li>
 * </ul>
 * 
 * Every class additionally gets the static field 'class' returning the java class object of this class.
 */
public class IvyClassMemberBuilder implements IIvyClassMemberBuilder
{
  public static final IvyClassMemberBuilder DEFAULT = new IvyClassMemberBuilder();

  @SuppressWarnings("hiding")
  private static final Logger LOGGER = Logger.getClassLogger(IvyClassMemberBuilder.class);

  private final IIvyScriptVisibilityFilter filter;

  public static IvyClassMemberBuilder forFilter(IIvyScriptVisibilityFilter filter)
  {
    // A null filter reuses the shared DEFAULT builder, which applies
    // StandardVisibilityFilter.DEFAULT.
    return filter == null ? DEFAULT : new IvyClassMemberBuilder(filter);
  }

  /** the default builder with no filter */
  protected IvyClassMemberBuilder()
  {
    this(null);
  }

  /** construct a builder */
  public IvyClassMemberBuilder(IIvyScriptVisibilityFilter filter)
  {
    // The filter is never null after construction.
    this.filter = (filter == null ? StandardVisibilityFilter.DEFAULT : filter);
  }

  @Override
  public List<IIvyMethod> buildIvyMethods(IIvyClass<?> ownerClass, IIvyScriptClassRepository repository)
  {
    try
    {
      List<IIvyMethod> methods = new ArrayList<>();
      // Class.getMethods will find all public methods (listed also the inherited methods
      // which will be overwritten if the subclass overrides the methods)
      addIvyMethodsByReflection(ownerClass, methods, repository);
      // This runs before the basic methods, so an artificial method added by a subclass wins over
      // a standard method with the same name and argument types. Reflected methods win over both.
      addSpecialMethods(ownerClass, methods, repository);
      addBasicIvyMethods(ownerClass, methods, repository);
      // remove duplicates
      removeDuplicates(ownerClass.getJavaClass(), methods);
      // sort it
      Collections.sort(methods);
      checkMethodsList(ownerClass, methods);
      return methods;
    }
    catch (NoClassDefFoundError error)
    {
      // Reflection throws NoClassDefFoundError when a signature refers to a class that cannot be
      // loaded. The error is rethrown with the owner class name attached.
      throw new ReferencedClassNotFoundException(ownerClass.getName(), error.getMessage(), error);
    }
  }

  /** generate IvyMethods by using java reflection */
  protected void addIvyMethodsByReflection(IIvyClass<?> ownerClass, List<IIvyMethod> ivyMethods,
          IIvyScriptClassRepository repository)
  {
    // Class.getMethods will find all public methods (listed also the inherited methods
    // which will be overwritten if the subclass overrides the methods)
    Class<?> javaClass = ownerClass.getJavaClass();
    List<Method> javaMethods = new ArrayList<>(Arrays.asList(javaClass.getMethods()));
    // required for special work in following loop
    IIvyClass<Boolean> booleanType = repository.getBooleanClass();
    boolean isComparable = Comparable.class.isAssignableFrom(javaClass);
    // loop over all methods
    for (Iterator<Method> it = javaMethods.iterator(); it.hasNext();)
    {
      Method javaMethod = it.next();
      // alwaysReject sees the whole remaining list, so bridge detection also compares against
      // methods not yet visited. Removing rejected entries through the iterator keeps them from
      // being matched by later bridge checks.
      if (alwaysReject(javaMethod, javaMethods))
      {
        it.remove();
        continue;
      }

      VisibilityLevel visibility = getVisibility(javaMethod);
      // Only levels ordered after NOT_AVAILABLE are exposed. NOT_AVAILABLE drops the method
      // entirely.
      if (visibility.ordinal() > VisibilityLevel.NOT_AVAILABLE.ordinal())
      {
        // Class.getMethods() can return methods which can not be invoked using java reflection.
        // Therefore, ensure accessibility using findOrTryToMake ...
        javaMethod = new AccessibleJavaMethod(ownerClass.getJavaClass(), javaMethod).findOrTryToMake();
        if (javaMethod == null)
        {
          // Method is not accessible
          continue;
        }

        // clone() (and deepClone() of composite objects) return the owner class itself,
        // as do methods without return value
        Class[] paramTypes = javaMethod.getParameterTypes();
        IIvyClass<?> returnType;
        // A no-arg clone(), and deepClone() only on CompositeObject subclasses, are typed as the
        // owner class so scripts keep the concrete type. Methods returning void are also typed as
        // the owner class.
        if (paramTypes.length == 0
                && ("clone".equals(javaMethod.getName()) || ("deepClone".equals(javaMethod.getName()) && CompositeObject.class.isAssignableFrom(javaClass))))
        {
          returnType = ownerClass;
        }
        else
        {
          Class<?> javaReturnType = javaMethod.getReturnType();
          returnType = (javaReturnType == void.class ? ownerClass
                  : repository.getIvyClassForType(javaMethod.getGenericReturnType()));
        }
        Type[] javaParamGenTypes = javaMethod.getGenericParameterTypes();
        List<IIvyClass<?>> ivyParamTypes = new ArrayList<>(paramTypes.length);
        int argCount = paramTypes.length;
        boolean isVarArgs = javaMethod.isVarArgs();
        // For varargs the last Java parameter is listed by its member type. For example,
        // format(String, Object...) has 2 Java parameters and argCount 1, so the ivy list is
        // [String, Object].
        if (isVarArgs)
        {
          argCount--;
        }
        for (int i = 0; i < argCount; i++)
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
            // The unexpected type is only logged and is still added unchanged as the last
            // parameter.
            LOGGER.error("Strange type {0} of last varArg-parameter", new Object[] {varArgType});
          }
          ivyParamTypes.add(varArgType);
        }
        // build method(s)
        ivyMethods.add(new IvyJavaMethod(ownerClass, javaMethod, returnType, ivyParamTypes));
        // For Comparable classes add comparison-methods:
        if (isComparable && paramTypes.length == 1 && javaMethod.getName().equals("compareTo"))
        {
          ivyMethods.add(new IvyMethod(null, "<", booleanType, ivyParamTypes)
          {
            @Override
            public Object invokeImpl(Object receiver, Object[] arguments)
            {
              @SuppressWarnings("unchecked")
              int result = ((Comparable<Object>) receiver).compareTo(arguments[0]);
              // Only the sign of compareTo counts. A result of -3 makes "<" and "<=" true and ">"
              // and ">=" false; 0 makes only "<=" and ">=" true.
              return Boolean.valueOf(result < 0);
            }
          });
          ivyMethods.add(new IvyMethod(null, "<=", booleanType, ivyParamTypes)
          {
            @Override
            public Object invokeImpl(Object receiver, Object[] arguments)
            {
              @SuppressWarnings("unchecked")
              int result = ((Comparable<Object>) receiver).compareTo(arguments[0]);
              return Boolean.valueOf(result <= 0);
            }
          });
          ivyMethods.add(new IvyMethod(null, ">", booleanType, ivyParamTypes)
          {
            @Override
            public Object invokeImpl(Object receiver, Object[] arguments)
            {
              @SuppressWarnings("unchecked")
              int result = ((Comparable<Object>) receiver).compareTo(arguments[0]);
              return Boolean.valueOf(result > 0);
            }
          });
          ivyMethods.add(new IvyMethod(null, ">=", booleanType, ivyParamTypes)
          {
            @Override
            public Object invokeImpl(Object receiver, Object[] arguments)
            {
              @SuppressWarnings("unchecked")
              int result = ((Comparable<Object>) receiver).compareTo(arguments[0]);
              return Boolean.valueOf(result >= 0);
            }
          });
        }
      }
    }
  }

  /** Method that allows to add additional (or remove) artificial methods delivered by java reflection */
  @SuppressWarnings("unused")
  protected void addSpecialMethods(IIvyClass<?> ivyClass, List<IIvyMethod> methodList,
          IIvyScriptClassRepository repository)
  {
    // nothing to do here
  }

  /** basic ivy methods, that will be added to all ivy classes */
  protected void addBasicIvyMethods(IIvyClass<?> ownerClass, List<IIvyMethod> methodList,
          IIvyScriptClassRepository repository)
  {
    // Each standard method is added only if no reflected or special method already has the same
    // name and argument types. A class's own toString() therefore replaces the standard one.
    addMethodIfNotYetDefined(methodList,
            StandardMethods.createIsNotInitializedMethod(ownerClass, "isNull", repository));
    addMethodIfNotYetDefined(methodList,
            StandardMethods.createIsNotInitializedMethod(ownerClass, "isDefault", repository));
    addMethodIfNotYetDefined(methodList,
            StandardMethods.createIsInitializedOperator(ownerClass, repository));
    addMethodIfNotYetDefined(methodList, StandardMethods.createEqualsOperator(repository));
    addMethodIfNotYetDefined(methodList, StandardMethods.createNotEqualsOperator(repository));
    addMethodIfNotYetDefined(methodList, StandardMethods.createToStringMethod(repository));
    addMethodIfNotYetDefined(methodList, StandardMethods.createEqualsMethod(repository));
    addMethodIfNotYetDefined(methodList, StandardMethods.createHashCodeMethod(repository));
    addMethodIfNotYetDefined(methodList, StandardMethods.createToTypeMethod(repository, ownerClass));
    addMethodIfNotYetDefined(methodList, StandardMethods.createToNumberMethod(repository, ownerClass));
    addMethodIfNotYetDefined(methodList, StandardMethods.createToDurationMethod(repository, ownerClass));
    addMethodIfNotYetDefined(methodList, StandardMethods.createToIvyDateMethod(repository, ownerClass));
    addMethodIfNotYetDefined(methodList, StandardMethods.createToDateTimeMethod(repository, ownerClass));
    addMethodIfNotYetDefined(methodList, StandardMethods.createToTimeMethod(repository, ownerClass));
    addMethodIfNotYetDefined(methodList, StandardMethods.createToBooleanMethod(repository, ownerClass));
    addMethodIfNotYetDefined(methodList, StandardMethods.createFormatMethod(repository, ownerClass));
  }

  /**
   * Remove all duplicates out of a list of methods, which is the case with overrided methods (not
   * with polymorphic methods, which have different arguments:
   * 
   * <pre>
   * class SortedSet extends Set
   * {
   *   public boolean add(Object);
   * }
   * 
   * class Set
   * {
   *   public boolean add(Object);
   * }
   * </pre>
   * The second method should disappear in SortedSet. 
   */
  private void removeDuplicates(Class<?> javaClass, List<? extends IInvokable> ivyMethods)
  {
    // the list of methods, that should be removed from the list by the end of this method
    List<IInvokable> toDelete = new ArrayList<>();
    for (Iterator<? extends IInvokable> it = ivyMethods.iterator(); it.hasNext();)
    {
      IInvokable methodI = it.next();
      // toDelete holds methods already chosen as losers against an earlier entry. When the
      // iterator reaches one, it is dropped from both lists.
      if (toDelete.contains(methodI))
      {
        it.remove();
        toDelete.remove(methodI);
        continue;
      }
      // The match uses ivy name and ivy argument types, so Java overloads that map to the same ivy
      // types, such as int and Integer, count as duplicates.
      List<IInvokable> sameSignature = findSimilarMethods(ivyMethods, methodI);
      for (IInvokable other : sameSignature)
      {
        if (chooseMethod(javaClass, methodI, other))
        {
          toDelete.add(other);
        }
        else
        {
          it.remove();
          break;
        }
      }
    }
  }

  private List<IInvokable> findSimilarMethods(List<? extends IInvokable> ivyMethods, IInvokable methodToMatch)
  {
    List<? extends IInvokable> methodsWithoutMyself = new ArrayList<>(ivyMethods);
    // remove() drops only the first element equal to methodToMatch.
    methodsWithoutMyself.remove(methodToMatch);
    List<IInvokable> matchingMethods = new ArrayList<>();
    for (IInvokable method : methodsWithoutMyself)
    {
      if (equalsNameAndArgTypes(method, methodToMatch))
      {
        matchingMethods.add(method);
      }
    }
    return matchingMethods;
  }

  private boolean equalsNameAndArgTypes(IInvokable methodA, IInvokable methodB)
  {
    if (methodA.getName().equals(methodB.getName()) && methodA.getArgumentTypes().equals(methodB.getArgumentTypes()))
    {
      return true;
    }
    return false;
  }

  /**
   * Return <code>true</code> if <code>method1</code> should be selected and method2 should be deleted;
   * <code>false</code> if the choice should be the other way round.
   */
  private boolean chooseMethod(Class<?> javaClass, IInvokable method1, IInvokable method2)
  {
    if (!equalsNameAndArgTypes(method1, method2))
    {
      LOGGER.error("Should be called only for methods with the same ivy signatures. Methods are: {0} and {1}",
              new Object[] {method1, method2});
    }

    if (method1 instanceof IJavaInvokable && method2 instanceof IJavaInvokable)
    {
      if (method1.isVarArgs() ^ method2.isVarArgs())
      {
        // one of these methods is variable-arglist
        return method1.isVarArgs(); // the variable arglist method is kept, as it takes more arguments as well
      }
      Class[] parTypes1 = ((IJavaInvokable) method1).getJavaArgumentTypes();
      Class[] parTypes2 = ((IJavaInvokable) method2).getJavaArgumentTypes();
      for (int i = 0; i < parTypes1.length; i++)
      {
        if (parTypes1[i] != parTypes2[i])
        {
          if (!(parTypes1[i].isPrimitive() ^ parTypes2[i].isPrimitive()))
          {
            LOGGER.error("Exactly one arg type should be primitive, but are {0} and {1}",
                    new Object[] {parTypes1[i], parTypes2[i]});
          }
          // exclude the method with primitive parameter
          return !parTypes1[i].isPrimitive();
        }
      }
    }

    Set<String> ifaceNames = new HashSet<>();
    while (javaClass != null)
    {
      for (Class<?> iface : javaClass.getInterfaces())
      {
        ifaceNames.add(iface.getName());
      }
      javaClass = javaClass.getSuperclass();
    }
    // When no Java-level difference decides, method1, the one earlier in the list, is kept.
    LOGGER.info("Two java methods with same signature (" + method1 + "), selecting first one");
    return true;
  }

  /**
   * Add method to the list of methods, but ensure that no method with the same name and argument types is
   * already in the List
   */
  protected void addMethodIfNotYetDefined(List<IIvyMethod> methodList, IvyMethod method)
  {
    for (IIvyMethod definedMethod : methodList)
    {
      // This is a linear scan per added method, matching on name and ivy argument types only.
      if (method.getName().equals(definedMethod.getName())
              && method.getArgumentTypes().equals(definedMethod.getArgumentTypes()))
      {
        return;
      }
    }
    methodList.add(method);
  }

  @Override
  public List<IIvyConstructor> buildIvyConstructors(IIvyClass<?> ivyClass, IIvyScriptClassRepository repository)
  {
    try
    {
      List<IIvyConstructor> constructors = createIvyConstructors(ivyClass, repository);
      removeDuplicates(ivyClass.getJavaClass(), constructors);
      List<IIvyConstructor> clSorted = new ArrayList<>(constructors.size());
      for (IIvyConstructor constr : constructors)
      {
        // Constructors are ordered by StaticHelper.insertMethod, one insertion at a time, not by
        // Collections.sort.
        StaticHelper.insertMethod(constr, clSorted);
      }
      return clSorted;
    }
    catch (NoClassDefFoundError error)
    {
      throw new ReferencedClassNotFoundException(ivyClass.getName(), error.getMessage(), error);
    }
  }

  protected List<IIvyConstructor> createIvyConstructors(IIvyClass<?> ivyClass,
          IIvyScriptClassRepository repository)
  {
    Constructor<?>[] javaConstructors = ivyClass.getJavaClass().getConstructors();
    List<IIvyConstructor> ivyConstructors = new ArrayList<>(javaConstructors.length);
    for (Constructor<?> javaConstructor : javaConstructors)
    {
      VisibilityLevel visibility = filter.getConstructorVisibility(javaConstructor);
      if (visibility.ordinal() > VisibilityLevel.NOT_AVAILABLE.ordinal())
      {
        Type[] javaParamGenTypes = javaConstructor.getGenericParameterTypes();
        List<IIvyClass<?>> ivyParamTypes = new ArrayList<>(javaParamGenTypes.length);
        for (int paramIndex = 0; paramIndex < javaParamGenTypes.length; paramIndex++)
        {
          ivyParamTypes.add(repository.getIvyClassForType(javaParamGenTypes[paramIndex]));
        }
        ivyConstructors.add(new IvyJavaConstructor(javaConstructor, ivyClass, ivyParamTypes));
      }
    }
    return ivyConstructors;
  }

  @Override
  public List<IIvyField> buildIvyFields(IIvyClass<?> ownerClass, IIvyScriptClassRepository repository)
  {
    try
    {
      List<IIvyField> ivyFields = addFields(ownerClass, repository);
      addStaticFieldClass(ownerClass, ivyFields, repository);
      // Properties are built from ownerClass.getMethods(), not from the fields collected here, so
      // only methods already on the owner class can form properties.
      addPropertyFields(ownerClass, ivyFields);
      return ivyFields;
    }
    catch (NoClassDefFoundError nce)
    {
      throw new ReferencedClassNotFoundException(ownerClass.getName(), nce.getMessage(), nce);
    }
  }

  /** adds fields defined by reflection */
  private List<IIvyField> addFields(IIvyClass<?> ownerClass, IIvyScriptClassRepository repository)
  {
    Field[] javaFields = ownerClass.getJavaClass().getFields();
    // The extra slot is for the static 'class' field added right after.
    List<IIvyField> ivyFields = new ArrayList<>(javaFields.length + 1);

    for (Field javaField : javaFields)
    {
      // ensure accessibility of field using findOrTryToMake ...
      javaField = new AccessibleJavaField(ownerClass, javaField).findOrTryToMake();
      if (javaField == null)
      {
        // Field is not accessible
        continue;
      }
      VisibilityLevel visibility = filter.getFieldVisibility(javaField);
      if (visibility.ordinal() > VisibilityLevel.NOT_AVAILABLE.ordinal())
      {
        IIvyClass<?> type = repository.getIvyClassForType(javaField.getGenericType());
        ivyFields.add(new IvyJavaField(ownerClass, javaField, type));
      }
    }
    return ivyFields;
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  private static void addStaticFieldClass(IIvyClass<?> ownerType, List<IIvyField> ivyFields,
          IIvyScriptClassRepository repository)
  {
    // add static field 'class'
    final Class<?> javaClass = ownerType.getJavaClass();
    IIvyClass<?> classType = repository.getIvyClassForType(Class.class);
    // get ignores the target and returns the captured Java class. set always throws, so scripts
    // cannot assign 'class'.
    ivyFields.add(new IvyField(ownerType, "class", classType, VisibilityLevel.NOVICE,
            new HelpTextBuilder("Gets the type of this class.").addReturns("the type of this class")
                    .getHelpText())
    {
      @Override
      public Object get(Object target)
      {
        return javaClass;
      }

      @Override
      public void set(Object target, Object value) throws IvyScriptException
      {
        throw new IvyScriptReadOnlyException("Can not manipulate static field 'class' (read only).");
      }

      @Override
      public boolean isStatic()
      {
        return true;
      }
    });
  }

  /** creates property fields. Properties are modelled by setter / getter methods */
  protected void addPropertyFields(IIvyClass<?> ownerClass, List<IIvyField> ivyFields)
  {
    Map<String, IIvyMethod> getterMethods = new HashMap<>();
    Map<String, List<IIvyMethod>> setterMethods = new HashMap<>();
    // find properties, that have setter- and getter-case-methods.
    for (IIvyMethod method : ownerClass.getMethods())
    {
      // Methods below HIDDEN never form properties. Hidden methods still do, so a property can
      // exist even though its accessors are hidden.
      if (method.getVisibilityLevel().ordinal() < VisibilityLevel.HIDDEN.ordinal())
      {
        // if this method is not available, then the property is not available at all
        continue;
      }
      // A setter needs exactly one argument and a name of "set" followed by an upper-case letter
      // or '_'. setName gives "Name"; "set" alone and "setup" are ignored.
      if (method.getArgumentTypes().size() == 1 && method.getName().startsWith("set"))
      {
        // setter-method
        String methodPropertyName = method.getName().substring(3);
        if (methodPropertyName.length() > 0
                && (Character.isUpperCase(methodPropertyName.charAt(0)) || '_' == methodPropertyName.charAt(0)))
        {
          // The lower-cased key pairs getters and setters case-insensitively, so getURL and setUrl
          // share the key "url". The getter's return type must also equal the setter's argument
          // type.
          String normalizedPropertyName = methodPropertyName.toLowerCase();
          IIvyMethod getMethod = getterMethods.get(normalizedPropertyName);
          if (getMethod != null
                  && method.getArgumentTypes().get(0).equals(getMethod.getReturnType()))
          {
            // found setter and matching (type!) getter
            BeanPropertyField field = createBeanPropertyField(ownerClass,
                    getDeclaredBeanPropertyName(methodPropertyName, ownerClass.getJavaClass()),
                    methodPropertyName, method.getArgumentTypes().get(0), method, getMethod);
            ivyFields.add(field);
          }
          else
          {
            // A setter seen before its getter is parked here. Several setters per key are kept,
            // because overloads with different argument types may exist.
            List<IIvyMethod> setMethods = setterMethods.get(normalizedPropertyName);
            if (setMethods == null)
            {
              setMethods = new ArrayList<>();
              setterMethods.put(normalizedPropertyName, setMethods);
            }
            setMethods.add(method);
          }
        }
      }
      else if (method.getArgumentTypes().isEmpty())
      {
        // getter-method?
        if (method.getName().startsWith("is") || method.getName().startsWith("get"))
        {
          String methodPropertyName;
          // "is" and "get" prefixes map to the same key, so isActive and getActive both become
          // "active".
          if (method.getName().startsWith("is"))
          {
            methodPropertyName = method.getName().substring(2);
          }
          else
          {
            methodPropertyName = method.getName().substring(3);
          }
          if (methodPropertyName.length() > 0
                  && (Character.isUpperCase(methodPropertyName.charAt(0)) || '_' == methodPropertyName.charAt(0)))
          {
            String normalizedPropertyName = methodPropertyName.toLowerCase();
            List<IIvyMethod> setMethods = setterMethods.get(normalizedPropertyName);
            boolean createdAField = false;
            if (setMethods != null)
            {
              // found setter and matching getter
              for (IIvyMethod setMethod : setMethods)
              {
                if (setMethod != null && setMethod.getArgumentTypes().get(0).equals(method.getReturnType()))
                {
                  BeanPropertyField field = createBeanPropertyField(ownerClass,
                          getDeclaredBeanPropertyName(methodPropertyName, ownerClass.getJavaClass()),
                          methodPropertyName, method.getReturnType(), setMethod, method);
                  ivyFields.add(field);
                  createdAField = true;
                }
              }
            }
            // Only a getter that paired with no setter is remembered, so a later setter can still
            // pair with it. A later getter with the same key replaces it.
            if (!createdAField)
            {
              getterMethods.put(normalizedPropertyName, method);
            }
          }
        }
      }
    } // end of for(methods)
  }

  /**
   * @param ownerType owner class for the bean property field
   * @param declaredBeanPropertyName the property name as declared by the java class
   * @param methodPropertyName the 'normalized' name (uppercase start) used by the setter- and getter
   *          methods
   */
  protected BeanPropertyField createBeanPropertyField(IIvyClass<?> ownerType, String declaredBeanPropertyName,
          String methodPropertyName, IIvyClass<?> fieldType, IIvyMethod setMethod, IIvyMethod getMethod)
  {
    return new BeanPropertyField(ownerType, declaredBeanPropertyName, methodPropertyName,
            setMethod.getArgumentTypes().get(0), setMethod, getMethod);
  }

  /**
   * Returns the property name as declared by the java class: if the class declares a field with exactly
   * the name delivered from the method, that name is used. Otherwise the first character is converted to
   * lower case.
   * 
   * @param methodPropertyName the upper 'normalized' name delivered from the method
   */
  private String getDeclaredBeanPropertyName(String methodPropertyName, Class<?> javaClass)
  {
    // Callers must pass a non-empty name starting with an upper-case letter or '_', which is the
    // same test applied before the call.
    API.checkParameterNotEmpty(methodPropertyName, "methodPropertyName");
    API.checkParameter(Character.isUpperCase(methodPropertyName.charAt(0)) || '_' == methodPropertyName.charAt(0),
            methodPropertyName, methodPropertyName);

    if (javaClass != null)
    {
      try
      {
        // check if a field with the same name as the methodPropertyName exists
        javaClass.getDeclaredField(methodPropertyName);
        return methodPropertyName; // the name was used by the class declared, so it should be the best
      }
      catch (NoSuchFieldException nsfe)
      {
        // no field declared -> continue with the to lower transformation
        ;
      }
    }
    // unchanged name if the first character is not a letter (e.g. _hiddenProperty)
    return Character.toLowerCase(methodPropertyName.charAt(0)) + methodPropertyName.substring(1);
  }

  /**
   * Return true if the method should not be added to the ivyClass.
   */
  @SuppressWarnings("hiding")
  protected boolean alwaysReject(Method method, List<Method> javaMethods)
  {
    // compiler generated bridge methods are rejected
    if (isRealBridge(method, javaMethods))
    {
      return true;
    }

    String name = method.getName();
    Class[] paramTypes = method.getParameterTypes();
    switch (paramTypes.length)
    {
      case 0:
        // Only Object's wait and notify signatures are rejected. A method named wait with other
        // parameter types, such as wait(String), is kept.
        if ("wait".equals(name) || "notify".equals(name) || "notifyAll".equals(name))
        {
          return true;
        }
        break;
      case 1:
        if ("wait".equals(name) && paramTypes[0] == long.class)
        {
          return true;
        }
        break;
      case 2:
        if ("wait".equals(name) && paramTypes[0] == long.class && paramTypes[1] == int.class)
        {
          return true;
        }
        break;
      default:
        break;
    }
    return false;
  }

  /**
   * @param method check if the <code>method</code> is only a 'bridge' generated by the Compiler. A
   *        'bridged' java method exists in ivy as well as the real version of the method: equals(Composite)
   *        resulting in invocation: equals((Object) Composite). The version equals(Object) is a 'bridge'
   *        for the 'real' method - which should be filtered here.
   * @return <code>true</code> if the method was build as artificial bridge method
   */
  private static boolean isRealBridge(Method method, List<Method> javaMethods)
  {
    // A method is rejected here only if it is a bridge and another method with the same name and
    // parameter count exists whose every parameter type is assignable to the bridge's. For
    // example, the bridge equals(Object) is dropped when equals(Composite) is present, because
    // Object.isAssignableFrom(Composite) is true. Non-bridge methods never return true here.
    if (!method.isBridge())
    {
      return false;
    }
    String methodName = method.getName();
    Class[] parameterTypes = method.getParameterTypes();
    for (Method otherMethod : javaMethods)
    {
      if (method == otherMethod)
      {
        continue;
      }
      if (methodName.equals(otherMethod.getName()))
      {
        Class[] otherParameterTypes = otherMethod.getParameterTypes();
        if (areTypesAssignableFrom(parameterTypes, otherParameterTypes))
        {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean areTypesAssignableFrom(Class[] parameterTypes, Class[] otherParameterTypes)
  {
    if (parameterTypes.length != otherParameterTypes.length)
    {
      return false;
    }
    for (int argCount = 0; argCount < parameterTypes.length; argCount++)
    {
      if (!parameterTypes[argCount].isAssignableFrom(otherParameterTypes[argCount]))
      {
        return false;
      }
    }
    return true;
  }

  /** search through the inheritance hierachie to get a visibility for the <code>method</code>. */
  private VisibilityLevel getVisibility(Method method)
  {
    // A null method ends the recursion with NOVICE. NOVICE counts as "nothing specific", so the
    // first other level found wins. The declared method is checked first, then the whole
    // superclass chain, then each direct interface.
    if (method == null)
    {
      return VisibilityLevel.NOVICE;
    }
    VisibilityLevel visibility = filter.getMethodVisibility(method);
    if (visibility != VisibilityLevel.NOVICE)
    {
      return visibility;
    }
    // look up the visibility of the same method in the super class and the interfaces
    Class<?> declaringClass = method.getDeclaringClass();
    Class<?> superclass = declaringClass.getSuperclass();
    // interfaces and Object have no superclass
    Method superMethod = superclass == null ? null : getMethod(superclass, method);
    visibility = getVisibility(superMethod);
    if (visibility != VisibilityLevel.NOVICE)
    {
      return visibility;
    }
    for (Class<?> iface : declaringClass.getInterfaces())
    {
      Method interfaceMethod = getMethod(iface, method);
      visibility = getVisibility(interfaceMethod);
      if (visibility != VisibilityLevel.NOVICE)
      {
        return visibility;
      }
    }
    return VisibilityLevel.NOVICE;
  }

  /** Return same method in another class. If there is not such a method, the return value is <code>null</code> */
  private Method getMethod(Class<?> declaringClass, Method method)
  {
    return ReflectionUtil.getMethod(declaringClass, method.getName(), method.getParameterTypes());
  }

  /**
   * ensures, that there are no two methods with the same signature in a list of methods
   */
  private void checkMethodsList(IIvyClass<?> ivyClass, List<IIvyMethod> methods)
  {
    HashSet<Pair<String, List<IIvyClass<?>>>> signatures = new HashSet<>();
    for (IIvyMethod method : methods)
    {
      Pair<String, List<IIvyClass<?>>> signature = new Pair<>(method.getName(), method.getArgumentTypes());
      // Only the first duplicate signature is logged; the scan then stops.
      if (signatures.contains(signature))
      {
        LOGGER.error("IvyClass {0} has to methods {1} {2} with same signature",
                new Object[] {ivyClass.getName(), method.getName(), method.getArgumentDescription()});
        return;
      }
      signatures.add(signature);
    }
  }

  public IIvyScriptVisibilityFilter getFilter()
  {
    return this.filter;
  }
}
