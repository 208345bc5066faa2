/*
 * Lists and labels the predefined values of one custom field, taking value names from the CMS
 * children under Values of its meta and labels from each value's CMS text. Only STRING and NUMBER
 * fields have values, and every public method checks the type, directly or through all and label.
 * NUMBER values come back as Long and STRING values as String.
 */
package ch.veltavan.ivy.custom.field.configuration.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.workflow.custom.field.CustomFieldType;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldValues;

import java.util.List;
import java.util.function.Function;
import java.util.stream.StreamSupport;

public class CustomFieldValues<T> implements ICustomFieldValues<T> {

  private final CustomFieldMeta meta;

  public CustomFieldValues(CustomFieldMeta meta) {
    this.meta = meta;
  }

  @Override
  public Iterable<T> all() {
    checkType();
    return meta.localizedTextNames("Values").stream()
            .map(this::toValue)
            .toList();
  }

  @Override
  public Iterable<T> matching(String searchPattern) {
    API.checkParameterNotNull(searchPattern, "searchPattern");
    checkType();
    // Lowering the pattern once and each label in matches makes the substring test
    // case-insensitive; an empty pattern matches every value.
    var searchPatternLower = searchPattern.toLowerCase();
    return StreamSupport.stream(all().spliterator(), false)
            .filter(value -> matches(searchPatternLower, value))
            .toList();
  }

  private boolean matches(String searchPattern, T value) {
    String label = label(value);
    label = label.toLowerCase();
    return label.contains(searchPattern);
  }

  @Override
  public String label(T value) {
    checkType();
    // A null value gets an empty label without reaching the type switch.
    if (value == null) {
      return "";
    }
    // The CMS key uses the long value while the fallback keeps the number's own form: for value
    // 3.7 the label is read from Values/3 and, if missing or blank, 3.7 is returned.
    String strValue = toCmsValueString(value);
    String label = meta.localizedText("Values/" + strValue);
    if (label != null && !label.isBlank()) {
      return label;
    }
    return toString(value);
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<ValueLabel<T>> labels() {
    // The cast holds because all returns a list built by toList.
    return ((List<T>) all()).stream().map(v -> (ValueLabel<T>) new ValueLabelImpl<>(v, label(v))).toList();
  }

  /**
   * Rejects TEXT and TIMESTAMP fields with IllegalStateException before any value work.
   */
  private void checkType() {
    if (meta.type() == CustomFieldType.TEXT || meta.type() == CustomFieldType.TIMESTAMP) {
      throw new IllegalStateException("Values are not supported for " + meta.type() + " custom fields");
    }
  }

  private String toCmsValueString(T value) {
    return toString(value, Number::longValue);
  }

  private String toString(T value) {
    return toString(value, Function.identity());
  }

  /**
   * A String is accepted only for STRING fields and a Number only for NUMBER fields; any other
   * pairing or type throws IllegalArgumentException.
   */
  private String toString(T value, Function<Number, Number> numberConverter) {
    return switch (value) {
      case String str ->  {
        if (meta.type() != CustomFieldType.STRING) {
          throw new IllegalArgumentException("Value of type " + value.getClass() + " is not supported for a " + meta.type() + " custom field");
        }
        yield str;
      }
      case Number nb -> {
        if (meta.type() != CustomFieldType.NUMBER) {
          throw new IllegalArgumentException("Value of type " + value.getClass() + " is not supported for a " + meta.type() + " custom field");
        }
        yield numberConverter.apply(nb).toString();
      }
      default -> throw new IllegalArgumentException("Value of type " + value.getClass() + " is not supported as custom field value");
    };
  }

  @SuppressWarnings("unchecked")
  private T toValue(String value) {
    return switch (meta.type()) {
      case STRING -> (T) value;
      case TEXT -> throw new IllegalArgumentException("Values are not supported for Text custom fields");
      // CMS value names are parsed as Long, so a name that is not an integer makes Long.valueOf
      // throw NumberFormatException.
      case NUMBER -> (T) Long.valueOf(value);
      case TIMESTAMP -> throw new IllegalArgumentException("Values are not supported for Timestamp custom fields");
    };
  }

  /**
   * Pair of a value and its resolved label, as returned by labels.
   */
  public static record ValueLabelImpl<T>(T value, String label) implements ICustomFieldValues.ValueLabel<T> {}
}
