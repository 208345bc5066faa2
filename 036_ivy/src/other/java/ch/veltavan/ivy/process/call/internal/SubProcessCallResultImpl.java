/*
 * Wraps the output Tuple of a sub process call and hands its values back to the caller, passing
 * each one through the converter's toCaller. Values can be read by name, by position as an array,
 * as a map or as the first member.
 */
package ch.veltavan.ivy.process.call.internal;

import ch.veltavan.ivy.process.call.SubProcessCallResult;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.scripting.objects.Tuple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * the class can either access the result by name (returned from {@link #get(String)}).
 * Or by the index of position. In case only one return value is expected {@link #first()}
 */
public class SubProcessCallResultImpl implements SubProcessCallResult
{

  private final CallSubStart callSubStart;
  private final Tuple resultTuple;
  private final ParameterConverter converter;

  public SubProcessCallResultImpl(CallSubStart callSubStart, ParameterConverter converter, Tuple resultTuple)
  {
    this.callSubStart = callSubStart;
    this.converter = converter;
    this.resultTuple = resultTuple;
  }

  @Override
  public Object get(String fieldName)
  {
    return getField(resultTuple, fieldName);
  }

  @Override
  public Map<String, Object> asMap()
  {
    return toMap(resultTuple);
  }
  
  @Override
  public Object[] asArray()
  {
    return toArray(resultTuple);
  }

  @Override
  public <T> T get(String fieldName, Class<T> type)
  {
    // The cast is unchecked because of erasure, so a wrong type argument is not detected here and
    // fails only where the caller uses the value.
    return (T) getField(resultTuple, fieldName);
  }

  @Override
  public Object first()
  {
    // Reads position 0 whatever the number of members, so the other members are ignored.
    Object first = resultTuple.get(0);
    return converter.toCaller(first);
  }

  @Override
  public <T> T first(Class<T> type)
  {
    return (T) first();
  }

  /**
   * An unknown field name is reported as IllegalArgumentException instead of the checked
   * NoSuchFieldException.
   */
  private Object getField(Tuple tuple, String fieldName)
  {
    try
    {
      Object value = tuple.get(fieldName);
      return converter.toCaller(value);
    }
    catch (NoSuchFieldException ex)
    {
      throw new IllegalArgumentException("Field '"+fieldName+"' not found on result");
    }
  }
  
  private Map<String, Object> toMap(Tuple tuple)
  {
    // HashMap, so the returned map's iteration order does not follow the tuple's member order.
    Map<String, Object> result = new HashMap<>();
    for (String memberName : tuple.getMemberNames())
    {
      try
      {
        Object value = tuple.get(memberName);
        value = converter.toCaller(value);
        result.put(memberName, value);
      }
      catch (NoSuchFieldException ex)
      {
        throw new IllegalStateException(ex); // names from 'getMemberNames()' are always fields. its not possible to get this exception
      }
    }
    return result;
  }

  /**
   * Keeps member order from index 0 to size-1, converting each value.
   */
  private Object[] toArray(Tuple tuple)
  {
    List<Object> result = new ArrayList<>();
    for (int i = 0; i < tuple.size(); i++)
    {
      Object value = tuple.get(i);
      value = converter.toCaller(value);
      result.add(value);
    }
    return result.toArray();
  }

  public CallSubStart getCallSubStart()
  {
    return callSubStart;
  }
}
