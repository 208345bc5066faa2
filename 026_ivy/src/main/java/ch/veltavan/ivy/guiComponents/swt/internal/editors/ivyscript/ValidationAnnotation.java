/*
 * Turns a validation message into a persistent text annotation with its own range, type, label and
 * image. Warnings map to the warning type and every other severity maps to the error type. The
 * image comes from the validation preferences for that severity.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript;

import ch.veltavan.swt.validation.ValidationPreferences;
import ch.veltavan.validation.ValidationMessage;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;

public class ValidationAnnotation extends Annotation
{
  private final Position position;
  public final Image image;

  public ValidationAnnotation(ValidationMessage errorMessage) 
  {
    super(toType(errorMessage), true, errorMessage.message);
    // Position takes an offset and a length: start 4 and end 9 give offset 4 and length 5.
    this.position = new Position(errorMessage.start, (errorMessage.end - errorMessage.start));
    this.image = toImage(errorMessage);
  }

  private static String toType(ValidationMessage errorMessage)
  {
    switch (errorMessage.severity)
    {
      case WARNING:
        return Type.WARNING;
      case ERROR:
      // Any severity other than WARNING, ERROR included, becomes an error annotation.
      default:
        return Type.ERROR;
    }
  }

  public String getLabel()
  {
    switch (getType())
    {
      case Type.WARNING:
        return "Warnings";
      case Type.ERROR:
      default:
        return "Errors";
    }
  }
  
  private Image toImage(ValidationMessage errorMessage)
  {
    return ValidationPreferences.imageFor(errorMessage.severity);
  }
  
  public Image getImage()
  {
    return this.image;
  }

  /**
   * Every annotation uses the fixed layer 3, which AnnotationMarkerAccess.getLayer reports.
   */
  public int getLayer()
  {
    return 3;
  }
  
  public Position getPosition()
  {
    return position;
  }
  
  /**
   * Type strings that toType returns and getLabel switches on.
   */
  public interface Type
  {
    String ERROR = "error.type";
    String WARNING = "warning.type";
  }
}
