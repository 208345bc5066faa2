package ch.veltavan.ivy.process.model.scripting.type;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

public final class TypeConverter {

  private TypeConverter() {
  }

  /**
   * Map simple type names to their qualified type name.
   * 
   * @param className simple class name like "String"
   * @return qualified class name like "java.lang.String"
   */
  public static String qualify(String className) {
    return qualify(new QualifiedType(className));
  }

  private static String qualify(QualifiedType qualifiedType) {
    // The raw type and each parameter are mapped one by one, recursing into nested generics.
    if (qualifiedType.isGeneric()) {
      String qualifiedName = qualify(qualifiedType.getRawType());
      List<String> qualifiedParams = modifyGenericParams(qualifiedType, TypeConverter::qualify);
      return genericName(qualifiedName, qualifiedParams);
    }
    // Unknown names come back unchanged, e.g. "Foo" stays "Foo".
    return MetaTypes.toQualifiedName(qualifiedType.getName());
  }

  /**
   * Map qualified class names to their simple type name.
   * Also modifies generic parameters.
   * 
   * @param className qualified class name like "java.util.List<java.lang.String>"
   * @return simple class name like "List<String>"
   */
  public static String simplify(String className) {
    return simplify(new QualifiedType(className));
  }
  
  /**
   * Map qualified class names to their simple type name.
   * Also modifies generic parameters.
   * 
   * @param qualifiedType qualified class name like "java.util.List<java.lang.String>"
   * @return simple class name like "List<String>"
   */
  public static String simplify(QualifiedType qualifiedType) {
    // A null type yields null rather than throwing.
    if (qualifiedType == null) {
      return null;
    }
    if (qualifiedType.isGeneric()) {
      String simplifiedName = simplify(qualifiedType.getRawType());
      List<String> simplifiedParams = modifyGenericParams(qualifiedType, TypeConverter::simplify);
      return genericName(simplifiedName, simplifiedParams);
    }
    return MetaTypes.toSimplifiedName(qualifiedType.getName());
  }

  private static String genericName(String modifiedName, List<String> modifiedParams) {
    // The result is rebuilt through QualifiedType, so the generic name is formatted the same way
    // in both directions.
    var params = modifiedParams.stream().map(QualifiedType::new).collect(Collectors.toList());
    return new QualifiedType(modifiedName, params).getName();
  }

  private static List<String> modifyGenericParams(QualifiedType qualifiedType, UnaryOperator<String> function) {
    // Parameters become plain name strings, so one String operator serves both qualify and
    // simplify.
    var params = qualifiedType.getParameters().stream().map(QualifiedType::getName).collect(Collectors.toList());
    return params.stream().map(function).collect(Collectors.toList());
  }



}
