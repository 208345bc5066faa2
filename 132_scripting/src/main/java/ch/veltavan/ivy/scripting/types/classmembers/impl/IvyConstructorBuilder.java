/*
 * Turns the public Java constructors of a script class into script constructors. The repository
 * maps each parameter's generic type to a script class, and duplicates are removed. The remaining
 * constructors are then inserted one by one into a new list through StaticHelper.insertMethod, and
 * an unmodifiable copy of that list is returned.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.ivy.scripting.exceptions.classDef.ReferencedClassNotFoundException;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.util.StaticHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

final class IvyConstructorBuilder
{
  private final IIvyClass<?> ownerClass;
  private final IIvyScriptClassRepository repository;

  IvyConstructorBuilder(IIvyClass<?> ownerClass, IIvyScriptClassRepository repository)
  {
    this.ownerClass = ownerClass;
    this.repository = repository;
  }

  List<IIvyConstructor> build()
  {
    try
    {
      List<IIvyConstructor> constructors = this.createIvyConstructors();
      this.removeDuplicates(constructors);
      ArrayList<IIvyConstructor> clSorted = new ArrayList<>(constructors.size());
      for(IIvyConstructor constr : constructors)
      {
        StaticHelper.insertMethod(constr, clSorted);
      }
      // List.copyOf gives an unmodifiable list, so callers cannot change the built constructors.
      return List.copyOf(clSorted);
    }
    catch(NoClassDefFoundError error)
    {
      // A class missing at run time, such as a parameter type, is reported together with the owner
      // class name.
      throw new ReferencedClassNotFoundException(this.ownerClass.getName(), error.getMessage(), error);
    }
  }

  private List<IIvyConstructor> createIvyConstructors()
  {
    // getConstructors returns public constructors only; a class with none yields an empty list.
    Constructor<?>[] javaConstructors = this.ownerClass.getJavaClass().getConstructors();
    ArrayList<IIvyConstructor> ivyConstructors = new ArrayList<>(javaConstructors.length);
    for(Constructor<?> javaConstructor : javaConstructors)
    {
      Type[] javaParamGenTypes = javaConstructor.getGenericParameterTypes();
      ArrayList<IIvyClass<?>> ivyParamTypes = new ArrayList<>(javaParamGenTypes.length);
      for(Type type : javaParamGenTypes)
      {
        // Generic parameter types are passed, so the repository also sees type arguments such as
        // the String in List<String>.
        ivyParamTypes.add(this.repository.getIvyClassForType(type));
      }

      ivyConstructors.add(new IvyJavaConstructor(javaConstructor, this.ownerClass, ivyParamTypes));
    }
    return ivyConstructors;
  }

  private void removeDuplicates(List<IIvyConstructor> constructors)
  {
    new RemoveDuplicates(constructors).remove();
  }
}
