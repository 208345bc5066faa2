/*
 * Builds HTML tooltip text for script editor completions from a HelpTextConfiguration whose
 * "elementType" entry selects one of four renderers: type, invokable, field or variable. The
 * field, invokable and variable renderers write a bold heading and a description, then chain into
 * a type section that appends the superclass's member help content for a fully qualified type
 * name. Each renderer reads its inputs from string keys in the configuration and appends to one
 * shared StringBuilder. The static getJavadoc lookup stands apart and resolves a class through the
 * JDT model of an Eclipse project.
 */
package ch.veltavan.ivy.guiComponents.completors;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.help.HelpTextConfiguration;
import ch.veltavan.ivy.scripting.help.HelpTextConfiguration.ElementType;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IInvokable;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.text.javadoc.JavadocContentAccess2;

/**
 * This {@link JavadocHelpTextProvider} outputs formatted, HTML text to be used in tooltips. For the simple or raw
 * text variant see {@link JavadocTooltipProvider}.
 */
public class JavadocHelpTextProvider extends AbstractJavadocHelpTextProvider
{
  public JavadocHelpTextProvider(Project project)
  {
    super(project);
  }

  /**
   * Creates a formatted HTML tooltip text.
   * @param configuration the configuration
   * @return the tooltip
   */
  @Override
  public String getHelpText(HelpTextConfiguration configuration)
  {
    // A missing element type yields null, whereas a handled type with missing data, or an
    // unhandled type, yields an empty string.
    ElementType elementType = (ElementType) configuration.get("elementType");
    if(elementType == null)
    {
      return null;
    }
    StringBuilder helpTextBuilder = new StringBuilder();

    switch(elementType)
    {
      case TYPE:
        appendHelpTextForType(configuration, helpTextBuilder);
        break;
      case INVOKABLE:
        appendHelpTextForInvokable(configuration, helpTextBuilder);
        break;
      case FIELD:
        appendHelpTextForField(configuration, helpTextBuilder);
        break;
      case VARIABLE:
        appendHelpTextForVariable(configuration, helpTextBuilder);
        break;
      default:
        break;
    }
    return helpTextBuilder.toString();
  }

  private void appendHelpTextForField(HelpTextConfiguration configuration, StringBuilder helpTextBuilder)
  {
    // Without a field nothing is appended, so the caller receives an empty string.
    IIvyField ivyField = (IIvyField) configuration.get("ivyField");
    if(ivyField == null)
    {
      return;
    }
    String fieldName = ivyField.getName();
    IIvyClass<?> memberType = (IIvyClass<?>) configuration.get("ivyType");

    try
    {
      // Both lookups run inside the try, so a failure in them or in the type section below is
      // logged instead of being thrown to the tooltip caller.
      String description = this.getFieldDescription(configuration, fieldName, memberType);
      String simpleReturnType = this.getSimpleTypeName(ivyField.getType());

      helpTextBuilder.append("<b>");
      helpTextBuilder.append(simpleReturnType).append(" ");
      // The owner prefix is left out when no type is configured or the owner is a Tuple; e.g. with
      // simple type int, type name Foo and field count the heading reads <b>int Foo.count</b><br>.
      if (memberType != null && Tuple.class != memberType.getJavaClass())
      {
        helpTextBuilder.append(getTypeName(memberType));
        helpTextBuilder.append(".");
      }
      helpTextBuilder.append(fieldName);
      helpTextBuilder.append("</b><br>");

      helpTextBuilder.append(description);
      helpTextBuilder.append("<br>");
      helpTextBuilder.append("<br>");
      // The trailing Type section describes the field's declared type, not its owner.
      this.appendHelpTextForType(ivyField.getType(), helpTextBuilder);
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not create help text for field: " + fieldName, ex);
    }
  }

  private void appendHelpTextForInvokable(HelpTextConfiguration configuration, StringBuilder helpTextBuilder)
  {
    IInvokable invokable = (IInvokable) configuration.get("ivyInvokable");
    IIvyClass<?> type = (IIvyClass<?>)configuration.get("ivyType");
    // Unlike the field renderer, nothing here is wrapped in a try, so exceptions from these
    // lookups reach the caller of getHelpText.
    String methodSignature = getSignature(invokable);
    String description = this.getDescription(configuration, invokable);

    helpTextBuilder.append("<b>");
    // Constructors have no return type to show, so only other invokables get the leading return
    // type.
    if (!(invokable instanceof IIvyConstructor))
    {
      helpTextBuilder.append(this.getSimpleTypeName(invokable.getReturnType())).append(" ");
    }
    if (type != null && type.getJavaClass() != Tuple.class)
    {
      helpTextBuilder.append(this.getTypeName(type));
      helpTextBuilder.append(".");
    }
    helpTextBuilder.append(methodSignature);
    helpTextBuilder.append("</b><br>");

    helpTextBuilder.append(description);
    helpTextBuilder.append("<br>");
    helpTextBuilder.append("<br>");
    this.appendHelpTextForType(invokable.getReturnType(), helpTextBuilder);
  }

  private void appendHelpTextForType(IIvyClass<?> ivyType, StringBuilder helpTextBuilder)
  {
    // The fully qualified name drives the member lookup, while the shorter display name goes into
    // the heading.
    String typeName = getFullqualifiedTypeName(ivyType);
    String displayTypeName = getTypeName(ivyType);
    appendHelpTextForType(typeName, displayTypeName, "Type", helpTextBuilder);
  }

  private void appendHelpTextForType(HelpTextConfiguration configuration, StringBuilder helpTextBuilder)
  {
    // A configured IIvyClass takes precedence; the raw "typeName" string is the fallback and then
    // serves as both lookup key and display name. With neither present nothing is appended.
    IIvyClass<?> type = (IIvyClass<?>) configuration.get("ivyType");
    if(type != null)
    {
      appendHelpTextForType(type, helpTextBuilder);
    }
    else
    {
      String typeName = (String) configuration.get("typeName");
      if (typeName != null)
      {
        appendHelpTextForType(typeName, typeName, "Type", helpTextBuilder);
      }
    }
  }

  private void appendHelpTextForType(String typeName, String displayTypeName, String sectionTitle,
          StringBuilder helpTextBuilder)
  {
    if (typeName == null)
    {
      return;
    }
    // Tuple types get no section at all, which matches the omitted Tuple owner prefix in the
    // member headings.
    if (Tuple.class.getName().equals(typeName))
    {
      return; // do not display tuples
    }
    helpTextBuilder.append("<b>");
    helpTextBuilder.append(sectionTitle).append(" ");
    helpTextBuilder.append(displayTypeName);
    helpTextBuilder.append("</b><br>");
    this.appendMemberHelpTextContent(typeName, helpTextBuilder);
  }

  private void appendMemberHelpTextContent(String typeName, StringBuilder helpTextBuilder)
  {
    helpTextBuilder.append(this.getMemberHelpTextContent(typeName));
    helpTextBuilder.append("<br>");
  }

  private void appendHelpTextForVariable(HelpTextConfiguration config, StringBuilder helpTextBuilder)
  {
    String variableName = (String) config.get("variableName");
    // The variable name is italicized inside the bold heading, e.g. <b>Variable
    // <i>in</i>:</b><br>.
    helpTextBuilder.append("<b>Variable <i>").append(variableName).append("</i>:</b><br>");

    String variableDescription = this.getDescription(config);
    helpTextBuilder.append(variableDescription);
    helpTextBuilder.append("<br>");
    helpTextBuilder.append("<br>");
    // The type section reads the same configuration, so ivyType or typeName decides whether one is
    // shown.
    this.appendHelpTextForType(config, helpTextBuilder);
  }

  /**
   * Getter for the javadoc of a class as plain text
   *
   * @param className name of class
   * @param project project to load the class from
   * @return plain text of the javadoc, or an empty string if it is not available
   */
  public static String getJavadoc(String className, IProject project)
  {
    try
    {
      // The Ivy project is adapted to a JDT Java project so the class can be looked up by its
      // qualified name.
      IJavaProject javaProject = JavaCore.create(project);
      IType type = javaProject.findType(className);
      // An unknown class yields an empty string rather than null, the same result as the failure
      // path below.
      if (type == null)
      {
        return "";
      }
      // The JDT HTML Javadoc is flattened to plain text before it is returned.
      String htmlContent = JavadocContentAccess2.getHTMLContent(type, true);
      return HtmlToPrettyRawStringConverter.getPlainText(htmlContent);
    }
    catch (CoreException ex)
    {
      LOGGER.error("Could not get javadoc of class " + className, ex);
    }
    return "";
  }
}
