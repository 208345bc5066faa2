/*
 * Combines validators with OR semantics: the element passes as soon as any wrapped validator
 * returns null. When every one fails, the collected results are sorted in reverse natural order
 * and the first is taken. Its message is replaced by all messages joined with " or ". The results
 * live in a field that each validate call clears and getHighestResult reads. With no validators,
 * validate returns null.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.validators;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class OrValidator implements IValidator
{
  private final List<IValidator> fCombineValidators;
  private final List<ValidationResult> fResults = new ArrayList<>();

  public OrValidator(List<IValidator> validatorList)
  {
    fCombineValidators = validatorList;
  }

  @Override
  public ValidationResult validate(Element element)
  {
    fResults.clear();
    for (IValidator validator : fCombineValidators)
    {
      ValidationResult res = validator.validate(element);
      if (res == null)
      {
        return null;
      }
      // Results are appended in validator order, and this order is used later to join the
      // messages.
      fResults.add(res);
    }
    return getHighestResult();
  }

  public ValidationResult getHighestResult()
  {
    if (!fResults.isEmpty())
    {
      // Sorting uses ValidationResult's own ordering. Reversing it puts the greatest result first,
      // and that result's level is returned.
      Collections.sort(fResults, Collections.reverseOrder());
      ValidationResult res = fResults.get(0);
      // Sets the message on the chosen result object itself, which is also one of the wrapped
      // validators' returned results.
      res.setMessage(getOrCombinationMessage());
      return res;
    }
    return null;
  }

  @Override
  public ValidationLevel getValidationLevel()
  {
    // An empty validator list reports INFORMATION. Otherwise the first validator's level stands
    // for the whole group.
    return fCombineValidators.isEmpty() ? ValidationLevel.INFORMATION
            : fCombineValidators.get(0).getValidationLevel();
  }

  private String getOrCombinationMessage()
  {
    // Runs after sorting, so the messages are joined in sorted order rather than validator order.
    String msg = fResults.get(0).getMessage();
    for (int i = 1; i < fResults.size(); i++)
    {
      msg += " or " + fResults.get(i).getMessage();
    }
    return msg;
  }
}
