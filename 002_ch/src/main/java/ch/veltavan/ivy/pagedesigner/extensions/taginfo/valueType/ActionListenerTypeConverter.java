/*
 * Converts attributes whose declared Java type is one of four JSF listener interfaces into method
 * binding traits. Each gets a MethodBindingType value type, a void return type, and one parameter
 * of the matching event type. The listener-to-event table serves both as the canConvert test and
 * as the source of the parameter type.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.valueType;

import ch.veltavan.ivy.pagedesigner.extensions.taginfo.TraitFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.event.ActionEvent;
import javax.faces.event.ActionListener;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.event.AjaxBehaviorListener;
import javax.faces.event.BehaviorEvent;
import javax.faces.event.BehaviorListener;
import javax.faces.event.ValueChangeEvent;
import javax.faces.event.ValueChangeListener;

import org.eclipse.jst.jsf.common.metadata.Trait;

@SuppressWarnings("restriction")
class ActionListenerTypeConverter implements TaglibValueTypeConverter.ValueTypeConverter {

  private static final String VOID = "void";

  /**
   * Keys and values are fully qualified class names, matching the javaValueType strings passed in
   * by the caller.
   */
  private static final Map<String, String> ACTION_LISTENER_TO_EVENTS;

  static {
    ACTION_LISTENER_TO_EVENTS = new HashMap<>();
    ACTION_LISTENER_TO_EVENTS.put(ActionListener.class.getName(), ActionEvent.class.getName());
    ACTION_LISTENER_TO_EVENTS.put(ValueChangeListener.class.getName(), ValueChangeEvent.class.getName());
    ACTION_LISTENER_TO_EVENTS.put(AjaxBehaviorListener.class.getName(), AjaxBehaviorEvent.class.getName());
    ACTION_LISTENER_TO_EVENTS.put(BehaviorListener.class.getName(), BehaviorEvent.class.getName());
  }

  @Override
  public boolean canConvert(String attributeName, String javaValueType) {
    // The attribute name is ignored and only exact qualified names match:
    // "javax.faces.event.ActionListener" gives true, while the simple name "ActionListener" gives
    // false.
    return ACTION_LISTENER_TO_EVENTS.containsKey(javaValueType);
  }

  @Override
  public List<Trait> getTraitsFor(String attributeName, String javaValueType, boolean isEditableValueHolder) {
    List<Trait> actionListenerTraits = new ArrayList<Trait>();

    Trait runtimeTypeTrait = TraitFactory.createValueTypeTrait("org.eclipse.jst.jsf.core.attributevalues.MethodBindingType");
    actionListenerTraits.add(runtimeTypeTrait);

    Trait runtimeReturnType = TraitFactory.createReturnTypeTrait(VOID);
    actionListenerTraits.add(runtimeReturnType);

    // E.g. javax.faces.event.ValueChangeListener maps to javax.faces.event.ValueChangeEvent as the
    // single parameter type. The lookup is non-null only because canConvert accepted the same type
    // first.
    String eventType = ACTION_LISTENER_TO_EVENTS.get(javaValueType);
    Trait runtimeParamType = TraitFactory.createParamTypesTrait(eventType);
    actionListenerTraits.add(runtimeParamType);

    return actionListenerTraits;
  }

}
