/*
 * Bridges script types and Java classes. isAssignableFrom widens Java assignability so that a
 * primitive int or boolean accepts its wrapper, and convertIvyScriptTypesTo uses it to check each
 * argument against its parameter type, filling nulls with defaults on request. The tuple helpers
 * go both ways: an array of Variables becomes a meta type tuple of parallel member types and
 * names, whose class comes from the meta type, and a TupleClass turns back into one Variable per
 * member.
 */
package ch.veltavan.ivy.scripting.util;

import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.impl.IvyBuiltInDataClass;
import ch.veltavan.ivy.scripting.types.impl.TupleClass;

import java.util.Arrays;

public class IvyScriptTypeHelper {
  /**
   * Parallel to IVY_wrapperCLASSES by index, and kept in sorted order because
   * convertIvyScriptTypesTo looks names up with Arrays.binarySearch.
   */
  private static String[] IVY_wrappedClasses = new String[] { "boolean", "int" };
  private static String[] IVY_wrapperCLASSES =
          new String[] { "java.lang.Boolean", "java.lang.Integer" };

  public static boolean isAssignableFrom(Class<?> classTo, Class<?> classToAssignToObj) {
    if(classTo.isAssignableFrom(classToAssignToObj)) {
      return true;
    }
    // Plain Java assignability fails for int.class from Integer, so the names are matched pair by
    // pair, e.g. "int" with "java.lang.Integer".
    for(int i = 0; i < IVY_wrappedClasses.length; i++) {
      if(classTo.getName().equalsIgnoreCase(IVY_wrappedClasses[i])
              && classToAssignToObj.getName().equalsIgnoreCase(IVY_wrapperCLASSES[i])) {
        return true;
      }
    }
    return false;
  }

  public static Object[] convertIvyScriptTypesTo(Class<?>[] paramTypes, Object[] objsToConvert, boolean fillNullsUp) {
    Object[] results = new Object[objsToConvert.length];
    Object inside;

    for(int i = 0; i < paramTypes.length; i++) {
      // Without fillNullsUp a null argument stays null in the result.
      if(objsToConvert[i] == null) {
        if(fillNullsUp) {
          results[i] = getNullOfGivenType(paramTypes[i]);
        }
      }
      else {
        if(isAssignableFrom(paramTypes[i], objsToConvert[i].getClass())) {
          // A non-negative index means the parameter is primitive int or boolean; isAssignableFrom
          // already accepted the wrapper, so the value is unboxed and stored back as an Object.
          int typeIdx = Arrays.binarySearch(IVY_wrappedClasses, paramTypes[i].getName());
          if(typeIdx >= 0) {
            if("int".equalsIgnoreCase(paramTypes[i].getName())) {
              inside = ((Integer)objsToConvert[i]).intValue();
              results[i] = inside;
            }
            else if("boolean".equalsIgnoreCase(paramTypes[i].getName())) {
              inside = ((Boolean)objsToConvert[i]).booleanValue();
              results[i] = inside;
            }
            else {
              throw new RuntimeException("Inconsistent code!, please contact veltaVan. "
                      + paramTypes[typeIdx].getName());
            }
          }
          else {
            results[i] = objsToConvert[i];
          }
        }
        else {
          // Any argument that its parameter type cannot take aborts the whole conversion.
          throw new ClassCastException("Incompatible class types! " + objsToConvert[i].getClass()
                  + " for " + paramTypes[i]);
        }// else
      }// else
    }// for loop
    return results;
  }

  private static Object getNullOfGivenType(Class<?> classType) {
    // Defaults are "" for String, 0 for Integer or int, false for Boolean or boolean, and null for
    // other reference types.
    if(classType == String.class) {
      return "";
    }
    else if(classType == Integer.class) {
      return Integer.valueOf(0);
    }
    else if(classType == Boolean.class) {
      return Boolean.valueOf(false);
    }
    else {
      if("int".equalsIgnoreCase(classType.getName())) {
        return Integer.valueOf(0);
      }
      else if("boolean".equalsIgnoreCase(classType.getName())) {
        return Boolean.valueOf(false);
      }
    }
    return classType.isPrimitive() ? Integer.valueOf(0) : null;
  }

  public static Class<?>[] getClassArray(IIvyClass<?>...ivyClasses) {
    Class<?>[] javaClasses = new Class[ivyClasses.length];
    for(int i = 0; i < ivyClasses.length; i++) {
      javaClasses[i] = ivyClasses[i].getJavaClass();
    }
    return javaClasses;
  }
  
  public static MetaType.MetaTypeTuple getMetaTypeTuple(Variable[] variables) {
    MetaType[] memberTypes = new MetaType[variables.length];
    String[] memberNames = new String[variables.length];
    for (int i = 0; i < variables.length; i++) {
      // Index i of both arrays describes the same member, in the order of the given Variables.
      memberTypes[i] = variables[i].getType().getMetaType();
      memberNames[i] = variables[i].getName();
    }
    return MetaType.tupleOf(memberTypes, memberNames);
  }

  public static Variable getTupleVariable(String tupleName, Variable[] variables, IIvyScriptClassRepository classRepository,
          IvyScriptProcessVariableHelp.HelpContext helpContext) {
    MetaType.MetaTypeTuple metaTypeTuple = getMetaTypeTuple(variables);
    var tupleClass = getOrCreateTupleClass(metaTypeTuple, classRepository);
    return Variable.create(tupleName, tupleClass)
            .withHelpContext(helpContext)
            .toVariable();
  }
  
  public static Variable[] getVariablesOfTuple(MetaType.MetaTypeTuple metaTypeTuple, IIvyScriptClassRepository classRepository) {
    // The cast relies on the meta type's class being a TupleClass, as produced by the factory in
    // getOrCreateTupleClass.
    TupleClass tupleClass = (TupleClass) getOrCreateTupleClass(metaTypeTuple, classRepository);
    return getVariablesOfTuple(tupleClass);
  }

  @SuppressWarnings("unchecked")
  private static IIvyClass<Tuple> getOrCreateTupleClass(MetaType.MetaTypeTuple metaTypeTuple, IIvyScriptClassRepository classRepository) {
    // The factory lambda builds a TupleClass, with the repository passed for both of its
    // repository parameters.
    return (IIvyClass) metaTypeTuple.getCachedIvyClass(type -> new TupleClass(type, classRepository, classRepository));
  }
  
  public static Variable[] getVariablesOfTuple(TupleClass tupleClass) {
    int length = tupleClass.getMemberCount();
    Variable[] variables = new Variable[length];
    for (int i = 0; i < length; i++) {
      // Each Variable gets the member's name and type, with the default help context.
      variables[i] = new Variable(tupleClass.getMemberName(i), tupleClass.getMemberType(i));
    }
    return variables;
  }

  public static boolean isIvyScriptBuiltInType(IIvyClass<?> ivyClass) {
    return ivyClass instanceof IvyBuiltInDataClass;
  }
}
