package ch.veltavan.ivy.scripting.streamInOut;

import ch.veltavan.ivy.process.model.scripting.type.TypeConverter;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.streamInOut.IvyScriptFieldInfo.IvyScriptFieldModifier;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds a java class from a IvyScriptClassInfo.
 */
public class IvyScriptJavaClassBuilder
{
  private static final MessageFormat GETTER = new MessageFormat("" +
  "  /**\n" +
  "   * Gets the field {0}.\n" +
  "   * @return the value of the field {0}; may be null.\n" +
  "   */\n" +
  "  public {2} get{1}()\n" +
  "  '{'\n" +
  "    return {0};\n" +
  "  '}'\n\n" +
  "");

  private static final MessageFormat SETTER = new MessageFormat("" +
  "  /**\n" +
  "   * Sets the field {0}.\n" +
  "   * @param _{0} the new value of the field {0}.\n" +
  "   */\n" +
  "  public void set{1}({2} _{0})\n" +
  "  '{'\n" +
  "    {0} = _{0};\n" +
  "  '}'\n\n" +
  "");

  private IvyScriptJavaClassBuilder()
  {}

  /**
   * Writes the java class from 'classInfo' to 'buffer'
   * @param classInfo the class to write
   * @param buffer the target of the java source
   * @throws IOException if appending to the buffer fails
   */
  public static void writeClass(IvyScriptClassInfo classInfo, Appendable buffer) throws IOException
  {
    ArrayList<IvyScriptFieldInfo> fields = classInfo.getFields();
    appendPackage(buffer, classInfo.getNamespace());
    appendClassComment(buffer, classInfo.getClassComment());
    appendStandardAnnotations(buffer, classInfo);
    appendAnnotations(buffer, classInfo.getAnnotations());
    appendClassDeclaration(buffer, classInfo);
    appendSerialVersionUID(buffer, fields);
    appendFields(buffer, classInfo, fields);
    appendEndOfClassDeclaration(buffer);
  }

  private static void appendPackage(Appendable buffer, String _package) throws IOException
  {
    if ((_package!=null) && (_package.trim().length()>0))
    {
      buffer.append("package ").append(_package).append(";\n\n");
    }
  }

  private static void appendClassComment(Appendable buffer, String classComment) throws IOException
  {
    StringTokenizer tokenizer = new StringTokenizer(classComment, "\n");
    buffer.append("/**\n");
    while (tokenizer.hasMoreTokens())
    {
      String comment = tokenizer.nextToken();
      buffer.append(" * ").append(comment.replace("*/", "* /")).append("\n");
    }
    buffer.append(" */\n");
  }

  private static void appendStandardAnnotations(Appendable buffer, IvyScriptClassInfo classInfo) throws IOException
  {
    buffer.append("@SuppressWarnings(\"all\")").append("\n");
    buffer.append("@javax.annotation.processing.Generated(")
          .append("comments=\"This is the java file of the ivy data class ").append(classInfo.getSimpleName()).append("\", ")
          .append("value={\"ch.veltavan.ivy.scripting.streamInOut.IvyScriptJavaClassBuilder\"})").append("\n");
    if(classInfo.isEntityClass())
    {
      buffer.append("@javax.persistence.Entity");
      buffer.append("\n");
      if(StringUtils.isNotBlank(classInfo.getTableName()))
      {
      buffer.append("@javax.persistence.Table");
      buffer.append("(name=\"");
      buffer.append(classInfo.getTableName());
      buffer.append("\")");
      buffer.append("\n");
      }
    }
  }

  private static void appendAnnotations(Appendable buffer, List<DataClassAnnotation> annotations) throws IOException
  {
    for(DataClassAnnotation annotation : annotations)
    {
      buffer.append(annotation.fullAnnotation());
      buffer.append("\n");
    }
  }

  private static void appendClassDeclaration(Appendable buffer, IvyScriptClassInfo classInfo) throws IOException
  {
    buffer.append("public class ");
    buffer.append(classInfo.getSimpleName());
    buffer.append(" extends ");
    buffer.append(CompositeObject.class.getName());
    buffer.append("\n");
    buffer.append("{\n");
  }

  private static void appendSerialVersionUID(Appendable buffer, List<IvyScriptFieldInfo> fields) throws IOException
  {
    buffer.append("  /** SerialVersionUID */\n");
    buffer.append("  private static final long serialVersionUID = ")
    .append(Long.toString(createSerialVersionUID(fields))).append("L;\n\n");
  }

  private static long createSerialVersionUID(final List<IvyScriptFieldInfo> fields)
  {
    long serialVersionUID = 0;
    int index = 1;
    for (IvyScriptFieldInfo field : fields)
    {
      serialVersionUID ^= index * (
        field.getName().hashCode() ^ (long)field.getType().hashCode() << 32L
        );
      index += 2;
    }
    return serialVersionUID;
  }

  private static void appendFields(Appendable buffer, IvyScriptClassInfo classInfo, List<IvyScriptFieldInfo> fields) throws IOException
  {
    boolean isEntityClass = classInfo.isEntityClass();
    for (IvyScriptFieldInfo field : fields)
    {
      String qualifiedClassName = qualifiedClassName(field.getType(), isEntityClass);
      appendFieldDeclaration(buffer, field, qualifiedClassName, isEntityClass);
      appendFieldGetter(buffer, field, qualifiedClassName);
      appendFieldSetter(buffer, field, qualifiedClassName);
    }
  }

  private static void appendFieldDeclaration(
      Appendable buffer,
      IvyScriptFieldInfo field,
      String qualifiedClassName,
      boolean isEntityClass)
          throws IOException
  {
    appendFieldComment(buffer, field);
    String fieldName = field.getName();
    if(isEntityClass && field.hasModifier(IvyScriptFieldModifier.PERSISTENT))
    {
      new EntityFieldAnnotationBuilder(buffer, field, qualifiedClassName).buildAnnotations();
    }
    for(DataClassAnnotation annotation : field.getAnnotations())
    {
      buffer.append("  ");
      buffer.append(annotation.fullAnnotation());
      buffer.append("\n");
    }
    buffer.append("  private ");
    if(!field.hasModifier(IvyScriptFieldModifier.PERSISTENT))
    {
      buffer.append("transient ");
    }
    buffer.append(qualifiedClassName);
    buffer.append(" ");
    buffer.append(fieldName);
    buffer.append(";\n");
    buffer.append("\n");
  }

  private static void appendFieldComment(Appendable buffer, IvyScriptFieldInfo field) throws IOException
  {
    if (StringUtils.isNotBlank(field.getComment()))
    {
      StringTokenizer tokenizer = new StringTokenizer(field.getComment(), "\n");
      buffer.append("  /**\n");
      while (tokenizer.hasMoreTokens())
      {
        String comment = tokenizer.nextToken();
        buffer.append("   * ").append(comment.replace("*/", "* /")).append("\n");
      }
      buffer.append("   */\n");
    }
  }

  private static void appendFieldGetter(Appendable buffer, IvyScriptFieldInfo field, String qualifiedClassName) throws IOException
  {
    String fieldName = field.getName();
    String capitalizedFieldName = StringUtils.capitalize(fieldName);
    buffer.append(GETTER.format(new Object[] {fieldName, capitalizedFieldName, qualifiedClassName}));
  }

  private static void appendFieldSetter(Appendable buffer, IvyScriptFieldInfo field, String qualifiedClassName) throws IOException
  {
    String fieldName = field.getName();
    String capitalizedFieldName = StringUtils.capitalize(fieldName);
    buffer.append(SETTER.format(new Object[] {fieldName, capitalizedFieldName, qualifiedClassName}));
  }

  private static String qualifiedClassName(String type, boolean isEntityClass)
  {
    String qualifiedClassName = TypeConverter.qualify(type);
    if(qualifiedClassName!=null && isEntityClass)
    {
      String listClass = ch.veltavan.ivy.scripting.objects.List.class.getName();
      if (qualifiedClassName.startsWith(listClass))
      {
        return "java.util.List" + qualifiedClassName.substring(listClass.length());
      }
    }
    return qualifiedClassName;
  }

  private static void appendEndOfClassDeclaration(Appendable buffer) throws IOException
  {
    buffer.append("}\n");
  }
}
