/*
 * Collects the fields a script can use on a class: public Java fields, a read-only static class
 * field, and bean properties built from matching getter and setter methods. All candidates go into
 * one map keyed by name, and when two share a name chooseWhichToKeep decides which one survives.
 * PropertyBuilder walks the owner class's script methods once and pairs each getter with a setter
 * of the same type, whichever of the two comes first. The result is sorted and returned as an
 * unmodifiable list.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.classDef.ReferencedClassNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptReadOnlyException;
import ch.veltavan.ivy.scripting.help.HelpTextBuilder;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyJavaMethod;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class IvyFieldBuilder
{
  private final IIvyClass<?> ownerClass;
  private final IIvyScriptClassRepository repository;
  private final Map<String, IIvyField> fields = new HashMap<>();

  IvyFieldBuilder(IIvyClass<?> ownerClass, IIvyScriptClassRepository repository)
  {
    this.ownerClass = ownerClass;
    this.repository = repository;
  }

  List<IIvyField> build()
  {
    try
    {
      // The three sources are added in this order, so an entry from an earlier source is always
      // the existing one in a name clash.
      this.addJava();
      this.addStatic();
      this.addProperties();
      ArrayList<IIvyField> flds = new ArrayList<>(this.fields.values());
      Collections.sort(flds);
      return List.copyOf(flds);
    }
    catch(NoClassDefFoundError error)
    {
      throw new ReferencedClassNotFoundException(this.ownerClass.getName(), error.getMessage(), error);
    }
  }

  private void addJava()
  {
    Field[] javaFields = this.ownerClass.getJavaClass().getFields();
    for(Field javaField : javaFields)
    {
      // Fields for which no usable Field comes back are null and are skipped.
      javaField = new AccessibleJavaField(this.ownerClass, javaField).findOrTryToMake();
      if(javaField != null)
      {
        IIvyClass<?> type = this.repository.getIvyClassForType(javaField.getGenericType());
        this.add(new IvyJavaField(this.ownerClass, javaField, type));
      }
    }
  }

  private void addStatic()
  {
    Class<?> javaClass = this.ownerClass.getJavaClass();
    // The class field is static and read-only; its getter ignores the target and returns the Java
    // class captured here.
    IIvyClass<?> classType = this.repository.getIvyClassForType(Class.class);
    this.add(new IvyField(this.ownerClass,
            "class",
            classType,
            new HelpTextBuilder("Gets the type of this class.").addReturns("the type of this class").getHelpText())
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

  protected void addProperties()
  {
    new PropertyBuilder().add();
  }

  private void add(IIvyField field)
  {
    // Map.merge passes the existing entry first and the new one second to chooseWhichToKeep.
    this.fields.merge(field.getName(), field, IvyFieldBuilder::chooseWhichToKeep);
  }

  /**
   * If either declaring class is unknown, the existing field stays. If both come from the same
   * class, an existing bean property is kept and anything else is replaced by the newcomer, so a
   * bean property beats a Java field either way. If the existing field's class is a superclass of
   * the new one's, the new field from the subclass wins; otherwise the existing one stays.
   * Example: a public field name in Base loses to a getter/setter pair in Sub extending Base.
   */
  private static IIvyField chooseWhichToKeep(IIvyField field1, IIvyField field2)
  {
    Class<?> class1 = getDeclaringJavaClass(field1);
    Class<?> class2 = getDeclaringJavaClass(field2);
    if(class1 == null || class2 == null)
    {
      return field1;
    }
    if(class1.equals(class2))
    {
      return (field1 instanceof BeanPropertyField) ? field1 : field2;
    }
    return class1.isAssignableFrom(class2) ? field2 : field1;
  }

  /**
   * Gives null for the static class field and for bean properties whose getter is not Java-backed,
   * which makes chooseWhichToKeep keep the existing entry.
   */
  private static Class<?> getDeclaringJavaClass(IIvyField field)
  {
    return switch(field)
    {
      case IvyJavaField jField -> jField.getJavaField().getDeclaringClass();
      case BeanPropertyField bField ->
      {
        IIvyMethod method = bField.getGetMethod();
        yield (method instanceof IIvyJavaMethod jMethod) ? jMethod.getJavaMethod().getDeclaringClass() : null;
      }
      default -> null;
    };
  }

  /**
   * Getters and setters wait under their lower-cased property name until a partner with the same
   * type appears; unmatched methods produce no field.
   */
  private final class PropertyBuilder
  {
    /**
     * Holds one pending getter per name, and a later getter with the same name replaces it.
     * Setters are kept in lists because overloads with different argument types may share a name.
     */
    private final Map<String, IIvyMethod> getters = new HashMap<>();
    private final Map<String, List<IIvyMethod>> setters = new HashMap<>();

    private void add()
    {
      for(IIvyMethod method : IvyFieldBuilder.this.ownerClass.getMethods())
      {
        if(isSetter(method))
        {
          this.setter(method);
        }
        else if(isGetter(method))
        {
          this.getter(method);
        }
        // else method is neither a getter nor setter
      }
    }

    private static boolean isSetter(IIvyMethod method)
    {
      if(method.getArgumentTypes().size() == 1 && method.getName().startsWith("set"))
      {
        return true;
      }
      return false;
    }

    private void setter(IIvyMethod method)
    {
      String propertyName = this.propertyName(method);
      String normalizedName = this.normalizePropertyName(propertyName);
      if(normalizedName != null)
      {
        IIvyMethod getMethod = this.getters.get(normalizedName);
        // A pair forms only when the setter's argument type equals the getter's return type;
        // otherwise the setter waits for another getter.
        if(getMethod != null && method.getArgumentTypes().get(0).equals(getMethod.getReturnType()))
        {
          BeanPropertyField field = createBeanPropertyField(IvyFieldBuilder.this.ownerClass,
                  this.getDeclaredBeanPropertyName(propertyName, IvyFieldBuilder.this.ownerClass.getJavaClass()),
                  propertyName,
                  method.getArgumentTypes().get(0),
                  method,
                  getMethod);
          IvyFieldBuilder.this.add(field);
        }
        else
        {
          List<IIvyMethod> setMethods = this.setters.computeIfAbsent(normalizedName, name -> new ArrayList<>());
          setMethods.add(method);
        }
      }
    }

    private String normalizePropertyName(String propertyName)
    {
      // Only names starting with an upper-case letter or underscore count. For example, a getter
      // named getter gives ter and is ignored, while getFirstName gives FirstName and the key
      // firstname.
      if(propertyName.length() > 0 && (Character.isUpperCase(propertyName.charAt(0)) || '_' == propertyName.charAt(0)))
      {
        return propertyName.toLowerCase();
      }

      return null;
    }

    private static boolean isGetter(IIvyMethod method)
    {
      if(method.getArgumentTypes().isEmpty() && (method.getName().startsWith("is") || method.getName().startsWith("get")))
      {
        return true;
      }
      return false;
    }

    private void getter(IIvyMethod method)
    {
      String propertyName = this.propertyName(method);
      String normalizedName = this.normalizePropertyName(propertyName);
      if(normalizedName != null)
      {
        // Takes the first pending setter whose argument type equals this getter's return type.
        IIvyMethod setMethod = this.findSetter(normalizedName, method.getReturnType());
        if(setMethod != null)
        {
          BeanPropertyField field = createBeanPropertyField(IvyFieldBuilder.this.ownerClass,
                  this.getDeclaredBeanPropertyName(propertyName, IvyFieldBuilder.this.ownerClass.getJavaClass()),
                  propertyName,
                  method.getReturnType(),
                  setMethod,
                  method);
          IvyFieldBuilder.this.add(field);
        }
        else
        {
          this.getters.put(normalizedName, method);
        }
      }
    }

    private String propertyName(IIvyMethod method)
    {
      // The is prefix is checked first, so isValid gives Valid; any other name loses three
      // characters, so getName gives Name.
      if(method.getName().startsWith("is"))
      {
        return method.getName().substring(2);
      }
      return method.getName().substring(3);
    }

    private IIvyMethod findSetter(String propertyName, IIvyClass<?> type)
    {
      List<IIvyMethod> setMethods = this.setters.get(propertyName);
      if(setMethods == null)
      {
        return null;
      }
      for(IIvyMethod setMethod : setMethods)
      {
        if(setMethod != null && setMethod.getArgumentTypes().get(0).equals(type))
        {
          return setMethod;
        }
      }
      return null;
    }

    protected BeanPropertyField createBeanPropertyField(IIvyClass<?> ownerType,
            String declaredBeanPropertyName, String methodPropertyName, IIvyClass<?> fieldType, IIvyMethod setMethod, IIvyMethod getMethod)
    {
      // The field type comes from the setter's argument, which the pairing has already made equal
      // to the getter's return type.
      return new BeanPropertyField(ownerType, declaredBeanPropertyName, methodPropertyName, setMethod.getArgumentTypes().get(0), setMethod, getMethod);
    }

    private String getDeclaredBeanPropertyName(String methodPropertyName, Class<?> javaClass)
    {
      API.checkParameterNotEmpty(methodPropertyName, "methodPropertyName");
      API.checkParameter(Character.isUpperCase(methodPropertyName.charAt(0)) || '_' == methodPropertyName.charAt(0), methodPropertyName, methodPropertyName);

      if(javaClass != null)
      {
        try
        {
          // getDeclaredField looks only at the owner class itself. If that class declares a field
          // spelled exactly like the method part, such as URL, that spelling is kept.
          javaClass.getDeclaredField(methodPropertyName);
          return methodPropertyName;
        }
        catch(NoSuchFieldException ex)
        {}
      }
      // Otherwise only the first character is lower-cased: FirstName becomes firstName, and _id
      // stays _id.
      return Character.toLowerCase(methodPropertyName.charAt(0)) + methodPropertyName.substring(1);
    }
  }
}
