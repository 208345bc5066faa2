package ch.veltavan.ivy.components;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replaces a field with one of a new type, mapping the fields of the old type
 * to the fields of the new type that have the same name.
 */
public class ZFReplaceFieldCommand extends ZFAbstractReplaceCommand {

  private final ZClass newType;

  public ZFReplaceFieldCommand(ZField field, ZClass newType, ZFacade zFacade) {
    super(field, zFacade);
    this.newType = newType;
  }

  @Override
  protected void performExecute() {
    // The name mapping is built from the current field's type before the replacement, so it still
    // sees the old fields.
    quietlyReplaceField(newType, mapGates(field().getZClass(), newType));
    listeners().fieldsDeleted(getZClass());
    listeners().fieldsAdded(getZClass());
  }

  /** @return a mapping from the fields of the old class to the equally named fields of the new class */
  private Map <ZField, ZField> mapGates(ZClass oldClass, ZClass newClass) {
    // LinkedHashMap keeps the old class's field order. Old fields without a unique namesake in the
    // new class are left out.
    final Map  <ZField, ZField> result = new LinkedHashMap<>();
    for (ZField key : oldClass.fields()) {
      final ZField value = findFieldCalled(newClass, key.getName());
      if (value != null) {
        result.put(key, value);
      }
    }
    return result;
  }

  /** @return the only field with the given name, or null if there is none or more than one */
  private static ZField findFieldCalled(ZClass cl, String name) {
    ZField result = null;
    for (ZField field : cl.fields()) {
      if (field.getName().equals(name)) {
        // A second match makes the name ambiguous, so no field is picked; for example, two fields
        // named "in" give null.
        if (result != null) {
          return null;
        }
        result = field;
      }
    }
    return result;
  }

}
