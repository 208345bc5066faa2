/*
 * Converts type names between short and fully qualified form through MetaTypes. A generic name is
 * split with QualifiedType, its raw type and each parameter are converted recursively, and the
 * generic name is then rebuilt.
 */
package ch.veltavan.ivy.scripting.objects.type;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

public final class TypeConverter {

  private TypeConverter() {
  }
  
  public static String qualify(String className) {
    // Wraps the string so that generic names can be split. An unknown name comes back trimmed but
    // otherwise unchanged.
    return qualify(new QualifiedType(className));
  }

  /**
   * The raw type and each parameter are converted separately and recursively, because MetaTypes
   * only knows whole non-generic names. Example: "List<String>" gives
   * "ch.veltavan.ivy.scripting.objects.List<java.lang.String>".
   */
  private static String qualify(QualifiedType qualifiedType) {
    if (qualifiedType.isGeneric()) {
      var qualifiedName = qualify(qualifiedType.getRawType());
      var qualifiedParams = modifyGenericParams(qualifiedType, TypeConverter::qualify);
      return genericName(qualifiedName, qualifiedParams);
    }
    return MetaTypes.toQualifiedName(qualifiedType.getName());
  }

  public static String simplify(String className) {
    return simplify(new QualifiedType(className));
  }

  public static String simplify(QualifiedType qualifiedType) {
    // Null passes through here, while qualify always builds a QualifiedType first.
    if (qualifiedType == null) {
      return null;
    }
    // "java.util.Map<java.lang.String, java.lang.Integer>" gives "java.util.Map<String, Integer>",
    // because the raw Map type is not registered.
    if (qualifiedType.isGeneric()) {
      var simplifiedName = simplify(qualifiedType.getRawType());
      var simplifiedParams = modifyGenericParams(qualifiedType, TypeConverter::simplify);
      return genericName(simplifiedName, simplifiedParams);
    }
    return MetaTypes.toSimplifiedName(qualifiedType.getName());
  }

  private static String genericName(String modifiedName, List<String> modifiedParams) {
     // Rebuilding through QualifiedType restores the ", " separator and trims each parameter.
     var params = modifiedParams.stream().map(QualifiedType::new).collect(Collectors.toList());
     return new QualifiedType(modifiedName, params).getName();
  }

  private static List<String> modifyGenericParams(QualifiedType qualifiedType, UnaryOperator<String> function) {
    // Each parameter goes through the String overload, so nested generics are split again at the
    // next level of recursion.
    var params = qualifiedType.getParameters().stream().map(QualifiedType::getName).collect(Collectors.toList());
    var modifiedParams = params.stream().map(function).collect(Collectors.toList());
    return modifiedParams;
  }

}
