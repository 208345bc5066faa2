/*
 * Builds a map from class name to the visible non-static fields of each given class and of every
 * field type reached from them. createTypeInfoOf runs a first-in, first-out worklist: each popped
 * class is replaced by its member class if it is a list class, then has its fields converted to
 * Variable records while the field types are queued.
 */
package ch.veltavan.ivy.scripting.types.lsp.meta;

import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Represents all Variables that can get accessed within an expression including all member types.
 */
public record VariableInfo(List<Variable> variables, Map<String, List<Variable>> types) {

  public static VariableInfo EMPTY = new VariableInfo(List.of(), Map.of());

  public static Map<String, List<Variable>> createTypeInfoOf(List<IIvyClass<?>> ivyClasses) {
    var typesToConvert = new LinkedList<IIvyClass<?>>(ivyClasses);
    var types = new HashMap<String, List<Variable>>();
    while(!typesToConvert.isEmpty()) {
      var nextType = classType(typesToConvert.pop());
      // Without this check, a class whose fields refer back to it would be queued again forever.
      if (types.containsKey(nextType.getName())) {
        continue;
      }
      List<IIvyField> fields = nextType.getVisibleFields(IIvyClass.MemberMode.ONLY_NON_STATIC);
      // Classes without fields get no entry and queue nothing.
      if (!fields.isEmpty()) {
        typesToConvert.addAll(fields.stream().map(IVariable::getType).toList());
        types.put(nextType.getName(), fields.stream().map(VariableInfo::toVariable).toList());
      }
    }
    return types;
  }

  public static Variable toVariable(IIvyField field) {
    return new Variable(field.getName(), field.getType().getName(), field.getType().getSimpleName(), "");
  }

  private static IIvyClass<?> classType(IIvyClass<?> ivyClass) {
    if (ivyClass instanceof IJavaListClass<?, ?> listClass) {
      return listClass.getMemberClass();
    }
    return ivyClass;
  }

}
