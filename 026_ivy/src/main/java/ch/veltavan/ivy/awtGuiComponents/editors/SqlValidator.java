/*
 * Checks text for "in." references and reports each whose dotted path does not resolve through the
 * fields of the class given to setType, marking the error at the reference's start and end. Null
 * or blank text succeeds at once without checks, and while no class is set every path counts as
 * legal. validateValue builds the result and routes the work through the overridable
 * doValidations.
 */
package ch.veltavan.ivy.awtGuiComponents.editors;

import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.validation.IValidator;
import ch.veltavan.validation.ValidationResult;
import ch.veltavan.validation.ValidationResultBuilder;

public class SqlValidator implements IValidator
{
  private IIvyClass<?> dataClass;

  public SqlValidator()
  {
  }

  public ValidationResult validateValue(String text)
  {
    if(text == null || text.trim().length() == 0)
    {
      return ValidationResult.SUCCESS;
    }
    ValidationResultBuilder builder = ValidationResult.build();
    doValidations(text, builder);
    return builder.toResult();
  }

  public void setType(IIvyClass<?> dataClass)
  {
    this.dataClass = dataClass;
  }

  protected void doValidations(String text, ValidationResultBuilder builder)
  {
    validateIvyScriptObjects(text, builder);
  }

  protected void validateIvyScriptObjects(String text, ValidationResultBuilder builder)
  {
    int numToSkipInFront = 3;
    int index = 0;
    int begin, end;
    while( (index = text.indexOf("in.", index)) != -1)
    {
      begin = index;
      end = begin + numToSkipInFront;
      // Extends the name over identifier characters and dots, so for "in.a.b = 1" begin is 0, end
      // is 3 and the scan stops at the space at 6, giving "a.b". The search then resumes from that
      // stop index.
      for(index = end; index < text.length(); ++index)
      {
        char ch = text.charAt(index);
        if(!(Character.isJavaIdentifierPart(ch) || ch == '.'))
        {
          break;
        }
      }
      String scripObjectName = text.substring(end, index);
      if(!isLegalAttribute(scripObjectName))
      {
        builder.error("Unknown object in." + scripObjectName, begin, index);
      }
    }
  }

  boolean isLegalAttribute(String attribute)
  {
    if(dataClass == null)
    {
      return true;
    }
    IIvyClass<?> ic = dataClass;

    // Each segment must be a field of the current class, whose type then becomes the class for the
    // next segment; the first missing field fails the whole path.
    for(String fieldName : attribute.split("\\."))
    {
      IIvyField field = ic.getField(fieldName);
      if(field == null)
      {
        return false;
      }
      else
      {
        ic = field.getType();
      }
    }
    return true;
  }
}
