package ch.veltavan.ivy.process.model.type.registry;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.type.ElementGroup;
import ch.veltavan.ivy.process.model.type.TypeInfo;

import java.util.List;

/**
 * A group registered in the {@link ElementGroupRegistry}; its types are the ones the
 * {@link TypeInfoRegistry} holds under the group's id.
 */
record ElementGroupIml(String id, String name) implements ElementGroup {

  @Override
  public List<TypeInfo> types(ProcessKind kind) {
    List<TypeInfo> types = TypeInfoRegistry.fromGroupId(id);
    if (types == null) {
      return List.of();
    }
    return types.stream()
            .filter(type -> type.allowedProcessKinds().contains(kind))
            .toList();
  }
}
