/*
 * Maps flow identifiers to IvyScript condition expressions in insertion order, with each PID
 * stored as the string from its getFieldIds. Every change copies the map, applies one edit and
 * wraps the copy in a new instance, so the mutators leave the existing Conditions as it is.
 * Equality and the hash code depend on both the entries and their order.
 */
package ch.veltavan.ivy.process.model.element.value.gateway;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * We resemble {@link PID} by a String to enable non throwing access to the condition map
 */
public record Conditions(LinkedHashMap<String, IvyScriptExpression> conditions) {

  public static Conditions EMPTY = new Conditions(new LinkedHashMap<>());

  public Conditions(LinkedHashMap<String, IvyScriptExpression> conditions) {
    API.checkParameterNotNull(conditions, "conditions");
    // Because the map is copied, later changes to the caller's map do not reach this instance.
    this.conditions = new LinkedHashMap<>(conditions);
  }

  public Set<Map.Entry<String, IvyScriptExpression>> entrySet() {
    return conditions.entrySet();
  }

  public IvyScriptExpression get(PID flow) {
    // Lookups go by the PID's field id string, so an absent flow yields null.
    return conditions.get(flow.getFieldIds());
  }

  public Conditions replace(PID flow, IvyScriptExpression newCondition) {
    LinkedHashMap<String, IvyScriptExpression> updated = new LinkedHashMap<>(conditions);
    // Map.replace only changes a key that is already present, so replacing an unknown flow returns
    // an equal copy and adds nothing.
    updated.replace(flow.getFieldIds(), newCondition);
    return new Conditions(updated);
  }

  public Conditions putIfAbsent(PID flow, IvyScriptExpression condition) {
    var fieldIds = flow.getFieldIds();
    if (conditions.containsKey(fieldIds)) {
      // A present key leaves the map untouched and returns this instance, even when that key maps
      // to null.
      return this;
    }
    LinkedHashMap<String, IvyScriptExpression> updated = new LinkedHashMap<>(conditions);
    updated.put(fieldIds, condition);
    return new Conditions(updated);
  }

  public Conditions remove(PID flow) {
    LinkedHashMap<String, IvyScriptExpression> updated = new LinkedHashMap<>(conditions);
    updated.remove(flow.getFieldIds());
    return new Conditions(updated);
  }

  @Override
  public boolean equals(Object obj) {
    // a linked list has equals coded according to the specified order
    // thus we get a order sensitive equals method for free
    if (obj == null) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    if (obj.getClass() != getClass()) {
      return false;
    }
    Conditions other = (Conditions) obj;
    // LinkedHashMap equality ignores order, so maps holding a then b and b then a both pass here.
    // Only the key list check below tells them apart.
    if (!Objects.equals(conditions, other.conditions)) {
      return false;
    }
    if (!Objects.equals(link(this.conditions.keySet()), link(other.conditions.keySet()))) {
      return false;
    }
    return true;
  }
  
  private LinkedList<String> link(Set<String> keys) {
    return keys.stream().collect(Collectors.toCollection(LinkedList::new));
  }

  @Override
  public int hashCode() {
    // Includes the key order so that equal instances, which must share that order, also produce
    // the same hash.
    return Objects.hash(conditions, link(conditions.keySet()));
  }
}
