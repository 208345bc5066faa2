/*
 * Chooses the first converter, in a fixed order, whose canConvert accepts the attribute name and
 * Java type, and returns that converter's traits. The list order is therefore the precedence rule
 * between converters that accept the same input.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.valueType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jst.jsf.common.metadata.Trait;

@SuppressWarnings("restriction")
public final class TaglibValueTypeConverter {

  private TaglibValueTypeConverter() {}

  /**
   * ActionTypeConverter comes before SimpleValueTypeConverter so that "action" typed as
   * MethodExpression gets ActionType rather than MethodBindingType. DefaultValueTypeConverter
   * stays last because it accepts everything.
   */
  private static final List<ValueTypeConverter> CONVERTERS = Arrays.asList(new ActionTypeConverter(), //
      new SimpleValueTypeConverter(), //
      new ActionListenerTypeConverter(), //
      new JsfValueTypeConverter(), //
      new ValidatorTypeConverter(), //
      new DefaultValueTypeConverter());

  public static List<Trait> createTraitsFor(String attributeName, String javaValueType, boolean isEditableValueHolder) {
    ValueTypeConverter valueTypeConverter = findValueTypeConverter(attributeName, javaValueType);
    // An empty list results only when no converter accepts the input; with the catch-all last in
    // the list, every input finds one.
    if (valueTypeConverter == null) {
      return Collections.emptyList();
    }

    return valueTypeConverter.getTraitsFor(attributeName, javaValueType, isEditableValueHolder);
  }

  private static ValueTypeConverter findValueTypeConverter(String attributeName, String javaValueType) {
    for (ValueTypeConverter converter : CONVERTERS) {
      if (converter.canConvert(attributeName, javaValueType)) {
        return converter;
      }
    }
    return null;
  }

  /**
   * Callers invoke getTraitsFor only after canConvert returned true for the same name and type,
   * and the implementations rely on this for their map lookups.
   */
  interface ValueTypeConverter {
    boolean canConvert(String attributeName, String javaValueType);

    List<Trait> getTraitsFor(String attributeName, String javaValueType, boolean isEditableValueHolder);
  }

}
