/*
 * Recognizes the "action" attribute typed as MethodExpression and describes it as an ActionType
 * whose method returns String.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.valueType;

import ch.veltavan.ivy.pagedesigner.extensions.taginfo.TraitFactory;

import java.util.ArrayList;
import java.util.List;

import javax.el.MethodExpression;

import org.eclipse.jst.jsf.common.metadata.Trait;

class ActionTypeConverter implements TaglibValueTypeConverter.ValueTypeConverter {

  private static final String ACTION = "action";

  @Override
  public boolean canConvert(String attributeName, String javaValueType) {
    // Both conditions must hold; a MethodExpression on any other attribute is left to later
    // converters in TaglibValueTypeConverter's list.
    if (MethodExpression.class.getName().equals(javaValueType) && ACTION.equals(attributeName)) {
      return true;
    }
    return false;
  }

  @Override
  public List<Trait> getTraitsFor(String attributeName, String javaValueType, boolean isEditableValueHolder) {
    List<Trait> actionTraits = new ArrayList<Trait>();

    Trait runtimeTypeTrait = TraitFactory.createValueTypeTrait("org.eclipse.jst.jsf.core.attributevalues.ActionType");
    actionTraits.add(runtimeTypeTrait);

    // The return type is given as "java.lang.String", the outcome string of an action method.
    Trait runtimeReturnType = TraitFactory.createReturnTypeTrait(String.class.getName());
    actionTraits.add(runtimeReturnType);

    return actionTraits;
  }

}
