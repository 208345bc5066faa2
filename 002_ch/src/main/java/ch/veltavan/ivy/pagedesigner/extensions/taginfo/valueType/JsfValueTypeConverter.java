/*
 * Maps attributes typed as UIComponent or Converter to the JSF component-binding or converter-ID
 * value type. The Java type itself is declared as the return type.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.valueType;

import ch.veltavan.ivy.pagedesigner.extensions.taginfo.TraitFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.convert.Converter;

import org.eclipse.jst.jsf.common.metadata.Trait;

@SuppressWarnings("restriction")
class JsfValueTypeConverter implements TaglibValueTypeConverter.ValueTypeConverter {

  /**
   * Keys are fully qualified class names; the attribute name plays no part in matching.
   */
  private static final Map<String, String> MAPPING;

  static {
    MAPPING = new HashMap<>();
    MAPPING.put(UIComponent.class.getName(), "org.eclipse.jst.jsf.core.attributevalues.ComponentBindingType");
    MAPPING.put(Converter.class.getName(), "org.eclipse.jst.jsf.core.attributevalues.FacesConfigConverterIDType");
  }

  @Override
  public boolean canConvert(String attriubuteName, String javaValueType) {
    return MAPPING.containsKey(javaValueType);
  }

  @Override
  public List<Trait> getTraitsFor(String attributeName, String javaValueType, boolean isEditableValueHolder) {
    List<Trait> traits = new ArrayList<Trait>();

    String valueTypeString = MAPPING.get(javaValueType);
    Trait valueType = TraitFactory.createValueTypeTrait(valueTypeString);
    traits.add(valueType);

    // The return type is the original Java type, e.g. "javax.faces.convert.Converter", not the
    // mapped value type string.
    Trait returnType = TraitFactory.createReturnTypeTrait(javaValueType);
    traits.add(returnType);

    return traits;
  }

}
