/*
 * Adapts a legacy ZObject as an alternative gateway whose conditions are kept in the element's
 * in-memory attributes. Reading adds empty entries through a ConditionIO bound to the element's
 * current outgoing connections. The checked setter removes empty entries before storing, while the
 * unchecked setter stores the value as given.
 */
package ch.veltavan.ivy.process.acl.element.gateway;

import ch.veltavan.api.API;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ivy.process.model.element.gateway.ConditionIO;
import ch.veltavan.ivy.process.model.element.value.gateway.Conditions;
import ch.veltavan.ivy.process.store.ElementAttrs;

public class AlternativeZ extends ProcessElementZ implements Alternative
{
  private interface Key
  {
    String CONDITIONS = "conditions";
  }

  public AlternativeZ(ZObject legacyZObject)
  {
    super(legacyZObject);
  }

  @Override
  public Conditions getConditions()
  {
    // When nothing is stored yet, reading starts from Conditions.EMPTY.
    var conditions = inMemory()
            .getObj(Key.CONDITIONS, Conditions.class)
            .orElse(Conditions.EMPTY);
    return io().addEmpty(conditions);
  }

  @Override
  public void setConditions(Conditions conditions)
  {
    API.checkParameterNotNull(conditions, "conditions");
    // Empty entries are removed before storing, so the stored value holds only non-empty
    // conditions. getConditions adds the empty ones back on each read.
    setConditionsUnchecked(io().cleanEmpty(conditions));
  }

  public void setConditionsUnchecked(Conditions conditions)
  {
    API.checkParameterNotNull(conditions, "conditions");
    inMemory().put(Key.CONDITIONS, conditions);
  }

  private ConditionIO io()
  {
    // A new ConditionIO is built on each call with getOutgoing as a supplier, so it reads the
    // connections present when it is used.
    return new ConditionIO(this::getOutgoing);
  }

  @Override
  public ElementAttrs attributes()
  {
    return inMemory();
  }
}
