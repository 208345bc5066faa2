/*
 * Produces plain-text tooltips by reusing the superclass's field and variable descriptions and
 * stripping their HTML through HtmlToPrettyRawStringConverter. Only the FIELD and VARIABLE element
 * types are rendered; unlike the HTML provider, no heading or type section is added.
 */
package ch.veltavan.ivy.guiComponents.completors;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.help.HelpTextConfiguration;
import ch.veltavan.ivy.scripting.help.HelpTextConfiguration.ElementType;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;

import org.eclipse.jdt.core.JavaModelException;

/**
 * This {@link JavadocTooltipProvider} is a simple version which only prints plain text for tooltips. For the complex
 * HTML formatted version, see {@link JavadocHelpTextProvider}.
 */
public class JavadocTooltipProvider extends AbstractJavadocHelpTextProvider
{
  public JavadocTooltipProvider(Project project)
  {
    super(project);
  }

  /**
   * Creates a simple, raw text tooltip text.
   * @param configuration the configuration
   * @return the tooltip
   */
  @Override
  public String getHelpText(HelpTextConfiguration configuration)
  {
    // A null element type gives null; TYPE, INVOKABLE and any other type give an empty string.
    ElementType elementType = (ElementType) configuration.get("elementType");
    if(elementType == null)
    {
      return null;
    }
    StringBuilder helpTextBuilder = new StringBuilder();

    switch(elementType)
    {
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
    IIvyField ivyField = (IIvyField) configuration.get("ivyField");
    // No field means an empty tooltip.
    if(ivyField == null)
    {
      return;
    }
    String fieldName = ivyField.getName();
    IIvyClass<?> memberType = (IIvyClass<?>) configuration.get("ivyType");

    try
    {
      // The description is converted only after it has been fetched; on a JavaModelException
      // nothing is appended and the error is logged with the field name passed as a message
      // argument.
      String description = this.getFieldDescription(configuration, fieldName, memberType);
      description = toRawText(description);
      helpTextBuilder.append(description);
    }
    catch (JavaModelException ex)
    {
      LOGGER.error("Could not create help text for field ''{0}''", ex, new Object[] {fieldName});
    }
  }

  private void appendHelpTextForVariable(HelpTextConfiguration configuration, StringBuilder helpTextBuilder)
  {
    // The variable description is converted as it is, with no variable name or type put in front
    // of it.
    helpTextBuilder.append(toRawText(this.getDescription(configuration)));
  }

  private static String toRawText(String description)
  {
    return HtmlToPrettyRawStringConverter.getPlainText(description);
  }
}
