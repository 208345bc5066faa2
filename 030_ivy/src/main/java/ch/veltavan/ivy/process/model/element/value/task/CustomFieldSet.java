/*
 * Holds exactly five custom field expressions, numbered 1 to 5, as an immutable value. The
 * constructor pads a shorter list with filler expressions, so every instance has all five slots.
 * Reads go through an unmodifiable view of the stored list. set copies that list, replaces one
 * slot and returns a new instance, so the original never changes.
 */
package ch.veltavan.ivy.process.model.element.value.task;

import ch.veltavan.api.API;
import ch.veltavan.ivy.model.SimpleValueObject;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CustomFieldSet extends SimpleValueObject<List<IvyScriptExpression>> implements Iterable<IvyScriptExpression>
{
  public static final int FIRST_FIELD_NO = 1;
  public static final int LAST_FIELD_NO = 5;
  
  public CustomFieldSet()
  {
    this(Collections.emptyList());
  }
  
  public CustomFieldSet(List<IvyScriptExpression> expressions)
  {
    // Padding runs before the size check, and the check is applied to the caller's list, not the
    // padded one. A null list fails earlier with a NullPointerException from toCorrectSize,
    // because getSafe catches only IndexOutOfBoundsException.
    super(toCorrectSize(expressions));
    API.checkUpperBorder(expressions.size(), "expressions.size()", LAST_FIELD_NO);
  }

  /**
   * Always returns a new list of exactly five entries. For example, an input of two expressions
   * gives fields 1 and 2 from the input and fields 3 to 5 as fillers.
   */
  private static List<IvyScriptExpression> toCorrectSize(List<IvyScriptExpression> input)
  {
    List<IvyScriptExpression> output = new ArrayList<>();
    for(int i=FIRST_FIELD_NO; i<=LAST_FIELD_NO; i++)
    {
      output.add(getSafe(input, i-1));
    }
    return output;
  }

  /**
   * An index past the end of the input gives a new expression created from an empty string.
   */
  private static IvyScriptExpression getSafe(List<IvyScriptExpression> input, int index)
  {
    try
    {
      return input.get(index);
    }
    catch(IndexOutOfBoundsException ex)
    {
      return new IvyScriptExpression("");
    }
  }
  
  public List<IvyScriptExpression> getRawExpressions()
  {
    return Collections.unmodifiableList(getValue());
  }
  
  @Override
  public Iterator<IvyScriptExpression> iterator()
  {
    return getRawExpressions().iterator();
  }
  
  public IvyScriptExpression get1()
  {
    return get(1);
  }
  
  public IvyScriptExpression get2()
  {
    return get(2);
  }
  
  public IvyScriptExpression get3()
  {
    return get(3);
  }
  
  public IvyScriptExpression get4()
  {
    return get(4);
  }
  
  public IvyScriptExpression get5()
  {
    return get(5);
  }

  /**
   * Field numbers are 1-based, so get(5) reads list index 4.
   */
  public IvyScriptExpression get(int no)
  {
    API.checkRange(no, "no", FIRST_FIELD_NO, LAST_FIELD_NO);
    return getRawExpressions().get(no-1);
  }

  public CustomFieldSet set(int no, IvyScriptExpression value)
  {
    API.checkRange(no, "no", FIRST_FIELD_NO, LAST_FIELD_NO);
    List<IvyScriptExpression> newFieldSet = new ArrayList<>(getRawExpressions());
    newFieldSet.set(no-1, value);
    // The new set goes through the constructor again, so it keeps the five-slot shape.
    return new CustomFieldSet(newFieldSet);
  }

}
