/*
 * Translates basic Java types named in a tag library into the matching JSF value type, returning
 * exactly one trait. Matching is an exact string lookup in a fixed table, and types not found are
 * left to later converters.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.valueType;

import ch.veltavan.ivy.pagedesigner.extensions.taginfo.TraitFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.MethodExpression;

import org.eclipse.jst.jsf.common.metadata.Trait;

@SuppressWarnings("restriction")
public class SimpleValueTypeConverter implements TaglibValueTypeConverter.ValueTypeConverter {

  /**
   * String, Boolean, Integer, Double and Long each appear under their qualified and simple names,
   * and all but String also under the primitive name. So "java.lang.Integer", "Integer" and "int"
   * all give IntegerType. Lookup is case-sensitive, so "string" finds nothing.
   */
  private static final Map<String, String> JAVA_TO_JSF_VALUE_TYPE;

  static {
    JAVA_TO_JSF_VALUE_TYPE = new HashMap<>();
    JAVA_TO_JSF_VALUE_TYPE.put(String.class.getName(), "org.eclipse.jst.jsf.core.attributevalues.StringType");
    JAVA_TO_JSF_VALUE_TYPE.put("String", "org.eclipse.jst.jsf.core.attributevalues.StringType");

    JAVA_TO_JSF_VALUE_TYPE.put(Boolean.class.getName(), "org.eclipse.jst.jsf.core.attributevalues.BooleanType");
    JAVA_TO_JSF_VALUE_TYPE.put("Boolean", "org.eclipse.jst.jsf.core.attributevalues.BooleanType");
    JAVA_TO_JSF_VALUE_TYPE.put(boolean.class.getName(), "org.eclipse.jst.jsf.core.attributevalues.BooleanType");

    JAVA_TO_JSF_VALUE_TYPE.put(Integer.class.getName(), "org.eclipse.jst.jsf.core.attributevalues.IntegerType");
    JAVA_TO_JSF_VALUE_TYPE.put("Integer", "org.eclipse.jst.jsf.core.attributevalues.IntegerType");
    JAVA_TO_JSF_VALUE_TYPE.put(int.class.getName(), "org.eclipse.jst.jsf.core.attributevalues.IntegerType");

    JAVA_TO_JSF_VALUE_TYPE.put(Double.class.getName(), "org.eclipse.jst.jsf.core.attributevalues.DoubleType");
    JAVA_TO_JSF_VALUE_TYPE.put("Double", "org.eclipse.jst.jsf.core.attributevalues.DoubleType");
    JAVA_TO_JSF_VALUE_TYPE.put(double.class.getName(), "org.eclipse.jst.jsf.core.attributevalues.DoubleType");

    JAVA_TO_JSF_VALUE_TYPE.put(Long.class.getName(), "org.eclipse.jst.jsf.core.attributevalues.LongType");
    JAVA_TO_JSF_VALUE_TYPE.put("Long", "org.eclipse.jst.jsf.core.attributevalues.LongType");
    JAVA_TO_JSF_VALUE_TYPE.put(long.class.getName(), "org.eclipse.jst.jsf.core.attributevalues.LongType");

    // For the attribute "action", ActionTypeConverter is checked earlier and takes precedence, so
    // this entry only serves other MethodExpression attributes.
    JAVA_TO_JSF_VALUE_TYPE.put(MethodExpression.class.getName(), "org.eclipse.jst.jsf.core.attributevalues.MethodBindingType");
  }

  @Override
  public boolean canConvert(String attributeName, String javaValueType) {
    return JAVA_TO_JSF_VALUE_TYPE.containsKey(javaValueType);
  }

  @Override
  public List<Trait> getTraitsFor(String attributeName, String javaValueType, boolean isEditableValueHolder) {
    // Non-null only because canConvert returned true for the same type before this call.
    String jsfValueType = JAVA_TO_JSF_VALUE_TYPE.get(javaValueType);

    Trait runtimeType = TraitFactory.createValueTypeTrait(jsfValueType);

    // The returned list is fixed-size, so callers cannot add further traits to it.
    return Arrays.asList(runtimeType);
  }

}
