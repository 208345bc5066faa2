/*
 * Catch-all converter that accepts every attribute and gives it a generic ValueType trait, adding
 * a setter-required trait for the "value" attribute of editable value holders.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.valueType;

import ch.veltavan.ivy.pagedesigner.extensions.taginfo.TraitFactory;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jst.jsf.common.metadata.Trait;

@SuppressWarnings("restriction")
public class DefaultValueTypeConverter implements TaglibValueTypeConverter.ValueTypeConverter {

  private static final String VALUE_ATTRIBUTTE_NAME = "value";

  @Override
  public boolean canConvert(String attributeName, String javaValueType) {
    // Because every input is accepted, this converter must stay last in TaglibValueTypeConverter's
    // list, or the converters after it would never be reached.
    return true;
  }

  @Override
  public List<Trait> getTraitsFor(String attributeName, String javaValueType, boolean isEditableValueHolder) {
    Trait runtimeType = TraitFactory.createValueTypeTrait("org.eclipse.jst.jsf.core.attributevalues.ValueType");

    // E.g. "value" on an editable input gets both traits, while "value" on a non-editable
    // component, or any other attribute, gets only ValueType.
    if (VALUE_ATTRIBUTTE_NAME.equals(attributeName) && isEditableValueHolder) {
      Trait setterRequired = TraitFactory.createSetterRequiredTrait();
      return Arrays.asList(runtimeType, setterRequired);
    }

    return Arrays.asList(runtimeType);
  }

}
