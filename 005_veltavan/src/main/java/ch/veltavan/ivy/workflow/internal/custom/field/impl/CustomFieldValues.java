/*
 * Lists, searches and labels the predefined values of a custom field, taken from the localized
 * entries below the field's "Values" path. all() turns each entry name into a value: a String for
 * STRING fields, a Long for NUMBER fields. matching filters those values by their labels, label
 * resolves one value's text, and labels pairs every value with its label. TEXT and TIMESTAMP
 * fields are rejected by checkType before any lookup.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldValues;

import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.StreamSupport;

public class CustomFieldValues<T> implements ICustomFieldValues<T>
{
  private final CustomFieldMeta meta;

  public CustomFieldValues(CustomFieldMeta meta)
  {
    this.meta = meta;
  }

  @Override
  public Iterable<T> all()
  {
    checkType();
    // Entry names are the values themselves; for a NUMBER field each name must parse as a long,
    // otherwise Long.valueOf throws NumberFormatException.
    return meta.localizedTextNames("Values")
            .stream()
            .map(this::toValue)
            .toList();
  }

  @Override
  public Iterable<T> matching(String searchPattern)
  {
    API.checkParameterNotNull(searchPattern, "searchPattern");
    checkType();
    // The pattern is lowercased once, and matches lowercases each label, giving a case-insensitive
    // substring search; an empty pattern matches every value.
    var searchPatternLower = searchPattern.toLowerCase();
    return StreamSupport
            .stream(all().spliterator(), false)
            .filter(value -> matches(searchPatternLower, value))
            .toList();
  }

  private boolean matches(String searchPattern, T value)
  {
    var label = label(value);
    label = label.toLowerCase();
    return label.contains(searchPattern);
  }

  @Override
  public String label(T value)
  {
    checkType();
    if (value == null)
    {
      return "";
    }
    // Numbers are keyed by their long value, so a Double 42.9 looks up "Values/42" but, with no
    // entry there, is labelled "42.9" by the fallback.
    var strValue = toCmsValueString(value);
    var label = meta.localizedText("Values/"+strValue);
    if (label != null && !label.isBlank())
    {
      return label;
    }
    return toString(value);
  }

  @Override
  public List<ValueLabel<T>> labels()
  {
    // all() builds its result with Stream.toList, so the cast to List holds.
    return ((List<T>) all()).stream().map(value -> (ValueLabel<T>)new ValueLabelImpl<>(value, label(value))).toList();
  }

  private void checkType()
  {
    // Throws IllegalStateException for TEXT and TIMESTAMP, unlike the IllegalArgumentException
    // that toString raises for a wrong value class.
    if ((meta.type() == CustomFieldType.TEXT) || (meta.type() == CustomFieldType.TIMESTAMP))
    {
      throw new IllegalStateException("Values are not supported for "+meta.type()+" custom fields");
    }
  }

  private String toCmsValueString(T value)
  {
    return toString(value, Number::longValue);
  }

  private String toString(T value)
  {
    return toString(value, UnaryOperator.identity());
  }

  private String toString(T value, UnaryOperator<Number> numberConverter)
  {
    // A String is accepted only for STRING fields and a Number only for NUMBER fields; any other
    // class, e.g. a Date, is rejected for every type.
    return switch (value)
    {
      case String str -> {
        if (meta.type() != CustomFieldType.STRING)
        {
          throw new IllegalArgumentException("Value of type "+value.getClass()+" is not supported for a "+ meta.type() +" custom field");
        }
        yield str;
      }
      case Number nb -> {
        if (meta.type() != CustomFieldType.NUMBER)
        {
          throw new IllegalArgumentException("Value of type "+value.getClass()+" is not supported for a "+ meta.type() +" custom field");
        }
        yield numberConverter.apply(nb).toString();
      }
      default -> throw new IllegalArgumentException("Value of type "+value.getClass()+" is not supported as custom field value");
    };
  }

  @SuppressWarnings("unchecked")
  private T toValue(String value)
  {
    return switch (meta.type())
    {
      case STRING -> (T)value;
      // all() runs checkType before mapping, so these branches only keep the switch exhaustive.
      case TEXT ->  throw new IllegalArgumentException("Values are not supported for Text custom fields");
      case NUMBER -> (T)(Long.valueOf(value));
      case TIMESTAMP ->  throw new IllegalArgumentException("Values are not supported for Timestamp custom fields");
    };
  }

  public record ValueLabelImpl<T>(T value, String label) implements ValueLabel<T>
  {
  }

}
