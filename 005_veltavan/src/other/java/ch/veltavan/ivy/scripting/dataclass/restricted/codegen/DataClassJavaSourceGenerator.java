package ch.veltavan.ivy.scripting.dataclass.restricted.codegen;

import ch.veltavan.ivy.process.model.scripting.type.TypeConverter;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassAnnotation;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptClassInfo;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

public class DataClassJavaSourceGenerator {

    private static final MessageFormat GETTER = new MessageFormat("  /**\n" + //$NON-NLS-1$
            "   * Gets the field {0}.\n" + //$NON-NLS-1$
            "   * @return the value of the field {0}; may be null.\n" + //$NON-NLS-1$
            "   */\n" + //$NON-NLS-1$
            "  public {2} get{1}()\n" + //$NON-NLS-1$
            "  '{'\n" + //$NON-NLS-1$
            "    return {0};\n" + //$NON-NLS-1$
            "  '}'\n" + //$NON-NLS-1$
            "\n"); //$NON-NLS-1$
    private static final MessageFormat SETTER = new MessageFormat("  /**\n" + //$NON-NLS-1$
            "   * Sets the field {0}.\n" + //$NON-NLS-1$
            "   * @param _{0} the new value of the field {0}.\n" + //$NON-NLS-1$
            "   */\n" + //$NON-NLS-1$
            "  public void set{1}({2} _{0})\n" + //$NON-NLS-1$
            "  '{'\n" + //$NON-NLS-1$
            "    {0} = _{0};\n" + //$NON-NLS-1$
            "  '}'\n" + //$NON-NLS-1$
            "\n"); //$NON-NLS-1$

    private final IvyScriptClassInfo classInfo;
    private final StringBuilder builder;

    private DataClassJavaSourceGenerator(IvyScriptClassInfo classInfo) {
        this.classInfo = classInfo;
        builder = new StringBuilder();
    }

    /**
     * Generates the IvyScript class source file. The generated source will be returned by this method as a string.
     */
    private String generate() {
        ArrayList<IvyScriptFieldInfo> fields = classInfo.getFields();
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

    /**
     * Appends the package declaration to the source file.
     */
    private void appendPackage(String _package) {
        if (_package != null && _package.trim().length() > 0) {
            builder.append("package "); //$NON-NLS-1$
            builder.append(_package);
            builder.append(";\n\n"); //$NON-NLS-1$
        }
    }

    /**
     * Appends the class description to the source file.
     */
    private void appendClassComment(String classComment) {
        StringTokenizer tokenizer = new StringTokenizer(classComment, "\n"); //$NON-NLS-1$
        builder.append("/**\n"); //$NON-NLS-1$
        while (tokenizer.hasMoreTokens()) {
            builder.append(" * "); //$NON-NLS-1$
            builder.append(tokenizer.nextToken().replace("*/", "* /")); //$NON-NLS-1$ //$NON-NLS-2$
            builder.append("\n"); //$NON-NLS-1$
        }
        builder.append(" */\n"); //$NON-NLS-1$
    }

    /**
     * Appends the class annotations to the declaration of the class.
     */
    private void appendStandardAnnotations() {
        builder.append("@SuppressWarnings(\"all\")").append("\n");
        builder.append("@jakarta.annotation.Generated(")
                .append("comments=\"This is the java file of the ivy data class ").append(classInfo.getSimpleName())
                .append("\", ")
                .append("value={\"ch.veltavan.ivy.scripting.streamInOut.IvyScriptJavaClassBuilder\"})")
                .append("\n");

        if (classInfo.isEntityClass()) {
            builder.append("@jakarta.persistence.Entity"); //$NON-NLS-1$
            builder.append("\n"); //$NON-NLS-1$
            if (StringUtils.isNotBlank(classInfo.getTableName())) {
                builder.append("@jakarta.persistence.Table(name=\""); //$NON-NLS-1$
                builder.append(classInfo.getTableName());
                builder.append("\")"); //$NON-NLS-1$
                builder.append("\n"); //$NON-NLS-1$
            }
        }
    }

    private void appendAnnotations(List<DataClassAnnotation> annotations) {
        for (DataClassAnnotation annotation : annotations) {
            builder.append(annotation.fullAnnotation());
            builder.append("\n");
        }
    }

    /**
     * Appends the class declaration to the source file.
     */
    private void appendClassDeclaration() {
        builder.append("public class "); //$NON-NLS-1$
        builder.append(classInfo.getSimpleName());
        builder.append(" extends "); //$NON-NLS-1$
        builder.append(CompositeObject.class.getName());
        builder.append("\n"); //$NON-NLS-1$
        builder.append("{\n"); //$NON-NLS-1$
    }

    /**
     * Appends the serial version UID to the source file.
     */
    private void appendSerialVersionUID(List<IvyScriptFieldInfo> fields) {
        builder.append("  /** SerialVersionUID */\n"); //$NON-NLS-1$
        builder.append("  private static final long serialVersionUID = "); //$NON-NLS-1$
        builder.append(Long.toString(createSerialVersionUID(fields)));
        builder.append("L;\n\n"); //$NON-NLS-1$
    }

    /**
     * Creates the serial version UID
     * 
     * @param fields
     * @return the serial version UID
     */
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
        String repoName = classInfo.getName() + "Repo";
        builder.append("  public static ").append(repoName).append(" repository() {")
                .append("\n")
                .append("    return ch.veltavan.ivy.environment.Ivy.persistence().repository(").append(repoName).append(".class);\n")
                .append("  }\n\n");
    }

    /**
     * Appends field declaration, accessor and mutator to the source file.
     */
    private void appendFields(List<IvyScriptFieldInfo> fields) {
        boolean isEntityClass = classInfo.isEntityClass();
        for (IvyScriptFieldInfo field : fields) {
            String qualifiedClassName = qualifiedClassName(field.getType(), isEntityClass);
            appendFieldDeclaration(field, qualifiedClassName, isEntityClass);
            appendFieldGetter(field, qualifiedClassName);
            appendFieldSetter(field, qualifiedClassName);
        }
    }

    /**
     * Appends field declaration to the source file.
     */
    private void appendFieldDeclaration(IvyScriptFieldInfo field, String qualifiedClassName, boolean isEntityClass) {
        appendFieldComment(field);
        String fieldName = field.getName();
        if (isEntityClass && field.hasModifier(IvyScriptFieldInfo.IvyScriptFieldModifier.PERSISTENT)) {
            new EntityFieldAnnotationBuilder(builder, field, qualifiedClassName).buildAnnotations();
        }
        for (DataClassAnnotation annotation : field.getAnnotations()) {
            builder.append("  ");
            builder.append(annotation.fullAnnotation());
            builder.append("\n");
        }
        builder.append("  private "); //$NON-NLS-1$
        if (!field.hasModifier(IvyScriptFieldInfo.IvyScriptFieldModifier.PERSISTENT)) {
            builder.append("transient "); //$NON-NLS-1$
        }
        builder.append(qualifiedClassName);
        builder.append(" "); //$NON-NLS-1$
        builder.append(fieldName);
        builder.append(";\n"); //$NON-NLS-1$
        builder.append("\n"); //$NON-NLS-1$
    }

    /**
     * Appends a field comment / description.
     * 
     * @param field the description of the field
     */
    private void appendFieldComment(IvyScriptFieldInfo field) {
        if (StringUtils.isNotBlank(field.getComment())) {
            StringTokenizer tokenizer = new StringTokenizer(field.getComment(), "\n"); //$NON-NLS-1$
            builder.append("  /**\n"); //$NON-NLS-1$
            while (tokenizer.hasMoreTokens()) {
                builder.append("   * "); //$NON-NLS-1$
                builder.append(tokenizer.nextToken().replace("*/", "* /")); //$NON-NLS-1$ //$NON-NLS-2$
                builder.append("\n"); //$NON-NLS-1$
            }
            builder.append("   */\n"); //$NON-NLS-1$
        }
    }

    /**
     * Appends field getter to the source file.
     */
    private void appendFieldGetter(IvyScriptFieldInfo field, String qualifiedClassName) {
        String fieldName = field.getName();
        String capitalizedFieldName = StringUtils.capitalize(fieldName);
        builder.append(GETTER.format(new Object[] { fieldName, capitalizedFieldName, qualifiedClassName }));
    }

    /**
     * Appends field setter to the source file.
     */
    private void appendFieldSetter(IvyScriptFieldInfo field, String qualifiedClassName) {
        String fieldName = field.getName();
        String capitalizedFieldName = StringUtils.capitalize(fieldName);
        builder.append(SETTER.format(new Object[] { fieldName, capitalizedFieldName, qualifiedClassName }));
    }

    /**
     * Returns the qualified Java class name of a field. For entity classes the ivy list type is replaced by
     * java.util.List.
     * 
     * @param type the Ivy script class name
     * @return qualified class name
     */
    private static String qualifiedClassName(String type, boolean isEntityClass) {
        String qualifiedClassName = TypeConverter.qualify(type);
        if (qualifiedClassName != null && isEntityClass) {
            String listClass = ch.veltavan.ivy.scripting.objects.List.class.getName();
            if (qualifiedClassName.startsWith(listClass)) {
                return "java.util.List" + qualifiedClassName.substring(listClass.length());
            }
        }
        return qualifiedClassName;
    }

    /**
     * Appends the end of the class declaration to the source file.
     */
    private void appendEndOfClassDeclaration() {
        builder.append("}\n"); //$NON-NLS-1$
    }
}
