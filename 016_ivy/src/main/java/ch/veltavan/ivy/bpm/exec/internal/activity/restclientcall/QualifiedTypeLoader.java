package ch.veltavan.ivy.bpm.exec.internal.activity.restclientcall;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import com.google.inject.util.Types;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a QualifiedType into a reflection Type, and builds a parameterized type when the qualified
 * type is generic.
 */
class QualifiedTypeLoader
{
  private final IIvyScriptClassRepository classRepo;

  QualifiedTypeLoader(IIvyScriptClassRepository classRepo)
  {
    this.classRepo = classRepo;
  }

  /**
   * Load the Java Type class instance from a Qualified type with Ivy specification.
   * 
   * @param qType a type
   * @return a Type instance
   * @throws ClassNotFoundException if can not find the class in Java
   * @throws IllegalStateException if none project has specified by Qualified Type to be generated
   */
  public Type load(QualifiedType qType) throws ClassNotFoundException, IllegalStateException
  {
    // A null or empty type gives null, not an exception.
    if (qType == null || qType.isEmpty())
    {
      return null;
    }

    Class<?> rawType = loadRaw(qType);
    if (!qType.isGeneric())
    {
      return rawType;
    }

    Type[] typeArgs = loadParameters(qType);
    return Types.newParameterizedType(rawType, typeArgs);
  }

  private Class<?> loadRaw(QualifiedType type) throws IllegalStateException
  {
    return classRepo.getIvyClassForName(type.getRawType()).getJavaClass();
  }

  private Type[] loadParameters(QualifiedType qType) throws ClassNotFoundException
  {
    List<Type> paramTypes = new ArrayList<>();
    for (QualifiedType qParamType : qType.getParameters())
    {
      // Each parameter is loaded through load, so nested generics such as List<Map<String,
      // Integer>> resolve depth-first, and parameter order is kept.
      paramTypes.add(load(qParamType));
    }
    Type[] typeArgs = paramTypes.toArray(new Type[paramTypes.size()]);
    return typeArgs;
  }
}
