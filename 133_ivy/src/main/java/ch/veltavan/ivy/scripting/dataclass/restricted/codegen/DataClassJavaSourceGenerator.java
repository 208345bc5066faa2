package ch.veltavan.ivy.scripting.dataclass.restricted.codegen;

import ch.veltavan.ivy.process.model.scripting.type.TypeConverter;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassAnnotation;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptClassInfo;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo.IvyScriptFieldModifier;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

import java.text.MessageFormat;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

/**
 * Generates DataClass-Java source for an {@link IvyScriptClassInfo}.
 */
public class DataClassJavaSourceGenerator {

  private static final MessageFormat GETTER = new MessageFormat(
          "  /**\n" +
                  "   * Gets the field {0}.\n" +
                  "   * @return the value of the field {0}; may be null.\n" +
                  "   */\n" +
                  "  public {2} get{1}()\n" +
                  "  '{'\n" +
                  "    return {0};\n" +
                  "  '}'\n\n");

  private static final MessageFormat SETTER = new MessageFormat(
          "  /**\n" +
                  "   * Sets the field {0}.\n" +
                  "   * @param _{0} the new value of the field {0}.\n" +
                  "   */\n" +
                  "  public void set{1}({2} _{0})\n" +
                  "  '{'\n" +
                  "    {0} = _{0};\n" +
                  "  '}'\n\n");

  private final IvyScriptClassInfo classInfo;
  private final StringBuilder builder;

  private DataClassJavaSourceGenerator(IvyScriptClassInfo classInfo) {
    this.classInfo = classInfo;
    this.builder = new StringBuilder();
  }

  private String generate() {
    var fields = classInfo.getFields();
    appendPackage(classInfo.getNamespace());
    appendClassComment(classInfo.getClassComment());
    appendStandardAnnotations();
    appendAnnotations(classInfo.getAnnotations());
    appendClassDeclaration();
    appendSerialVersionUID(fields);
    appendRepoAccessor();
    appendFields(fields);
    appendEndOfClassDeclaration();
    return builder.toString();
  }

  public static String generate(IvyScriptClassInfo classInfo) {
    return new DataClassJavaSourceGenerator(classInfo).generate();
  }

  private void appendPackage(String _package) {
    if (_package != null && _package.trim().length() > 0) {
      builder.append("package ");
      builder.append(_package);
      builder.append(";\n\n");
    }
  }

  private void appendClassComment(String classComment) {
    var tokenizer = new StringTokenizer(classComment, "\n");
    builder.append("/**\n");
    while (tokenizer.hasMoreTokens()) {
      builder.append(" * ");
      builder.append(tokenizer.nextToken().replace("*/", "* /"));
      builder.append("\n");
    }
    builder.append(" */\n");
  }

  private void appendStandardAnnotations() {
    builder.append("@SuppressWarnings(\"all\")").append("\n");
    builder.append("@javax.annotation.processing.Generated(")
            .append("comments=\"This is the java file of the ivy data class ").append(classInfo.getSimpleName())
            .append("\", ")
            .append("value={\"ch.veltavan.ivy.scripting.streamInOut.IvyScriptJavaClassBuilder\"})")
            .append("\n");
    if (classInfo.isEntityClass()) {
      builder.append("@jakarta.persistence.Entity");
      builder.append("\n");
      if (StringUtils.isNotBlank(classInfo.getTableName())) {
        builder.append("@jakarta.persistence.Table(name=\"");
        builder.append(classInfo.getTableName());
        builder.append("\")");
        builder.append("\n");
      }
    }
  }

  private void appendAnnotations(List<DataClassAnnotation> annotations) {
    for (DataClassAnnotation annotation : annotations) {
      builder.append(annotation.fullAnnotation());
      builder.append("\n");
    }
  }

  private void appendClassDeclaration() {
    builder.append("public class ");
    builder.append(classInfo.getSimpleName());
    builder.append(" extends ");
    builder.append(CompositeObject.class.getName());
    builder.append("\n");
    builder.append("{\n");
  }

  private void appendSerialVersionUID(List<IvyScriptFieldInfo> fields) {
    builder.append("  /** SerialVersionUID */\n");
    builder.append("  private static final long serialVersionUID = ");
    builder.append(Long.toString(createSerialVersionUID(fields)));
    builder.append("L;\n\n");
  }

  private static long createSerialVersionUID(List<IvyScriptFieldInfo> fields) {
    long serialVersionUID = 0;
    int index = 1;
    for (IvyScriptFieldInfo field : fields) {
      serialVersionUID ^= index * (field.getName().hashCode() ^ (((long) field.getType().hashCode()) << 32));
      index += 2;
    }
    return serialVersionUID;
  }

  private void appendRepoAccessor() {
    if (!classInfo.doGenerateRepo()) {
      return;
    }
    var repoName = classInfo.getName() + "Repo";
    builder
            .append("  public static ").append(repoName).append(" repository() {").append("\n")
            .append("    return ch.veltavan.ivy.environment.Ivy.persistence().repository(")
            .append(repoName).append(".class);\n")
            .append("  }\n\n");
  }

  private void appendFields(List<IvyScriptFieldInfo> fields) {
    boolean isEntityClass = classInfo.isEntityClass();
    for (IvyScriptFieldInfo field : fields) {
      var qualifiedClassName = qualifiedClassName(field.getType(), isEntityClass);
      appendFieldDeclaration(field, qualifiedClassName, isEntityClass);
      appendFieldGetter(field, qualifiedClassName);
      appendFieldSetter(field, qualifiedClassName);
    }
  }

  private void appendFieldDeclaration(IvyScriptFieldInfo field, String qualifiedClassName, boolean isEntityClass) {
    appendFieldComment(field);
    String fieldName = field.getName();
    if (isEntityClass && field.hasModifier(IvyScriptFieldModifier.PERSISTENT)) {
      new EntityFieldAnnotationBuilder(builder, field, qualifiedClassName).buildAnnotations();
    }
    // append annotations if available
    for (DataClassAnnotation annotation : field.getAnnotations()) {
      builder.append("  ");
      builder.append(annotation.fullAnnotation());
      builder.append("\n");
    }
    builder.append("  private ");
    if (!field.hasModifier(IvyScriptFieldModifier.PERSISTENT)) {
      builder.append("transient ");
    }
    builder.append(qualifiedClassName);
    builder.append(" ");
    builder.append(fieldName);
    builder.append(";\n");
    builder.append("\n");
  }

  private void appendFieldComment(IvyScriptFieldInfo field) {
    if (StringUtils.isNotBlank(field.getComment())) {
      var tokenizer = new StringTokenizer(field.getComment(), "\n");
      builder.append("  /**\n");
      while (tokenizer.hasMoreTokens()) {
        builder.append("   * ");
        builder.append(tokenizer.nextToken().replace("*/", "* /"));
        builder.append("\n");
      }
      builder.append("   */\n");
    }
  }

  private void appendFieldGetter(IvyScriptFieldInfo field, String qualifiedClassName) {
    String fieldName = field.getName();
    String capitalizedFieldName = StringUtils.capitalize(fieldName);
    builder.append(GETTER.format(new Object[]{fieldName, capitalizedFieldName, qualifiedClassName}));
  }

  private void appendFieldSetter(IvyScriptFieldInfo field, String qualifiedClassName) {
    String fieldName = field.getName();
    String capitalizedFieldName = StringUtils.capitalize(fieldName);
    builder.append(SETTER.format(new Object[]{fieldName, capitalizedFieldName, qualifiedClassName}));
  }

  private static String qualifiedClassName(String type, boolean isEntityClass) {
    String qualifiedClassName = TypeConverter.qualify(type);
    if (qualifiedClassName != null && isEntityClass) {
      String listClass = ch.veltavan.ivy.scripting.objects.List.class.getName();
      if (qualifiedClassName.startsWith(listClass)) {
        // this is a List type
        // replace class name by JPA compliant class name
        return "java.util.List" + qualifiedClassName.substring(listClass.length());
      }
    }
    return qualifiedClassName;
  }

  private void appendEndOfClassDeclaration() {
    builder.append("}\n");
  }
}
