/*
 * Strategy filled by callers with missing type names and package renames before it is used.
 */
package ch.veltavan.ivy.scripting.language.refactor;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class MissingTypes implements MissingTypeStrategy {

  private record Rename(String from, String to) {
  }
  private final List<Type> missingTypes = new ArrayList<>();
  private final List<Rename> renamePackages = new ArrayList<>();

  public void missingType(String type) {
    missingTypes.add(new Type(type));
  }

  public void missingTypes(String... types) {
    Stream.of(types).forEach(this::missingType);
  }

  public void renamePackage(String from, String to) {
    renamePackages.add(new Rename(from, to));
  }

  @Override
  public MissingTypeStrategy.Result handleMissingType(String typeName) {
    var oldType = new Type(typeName);
    // Missing types take precedence over renames. Among renames, the first one added whose package
    // prefixes the name decides, with the new name built by Type.replacePackage.
    if (missingTypes.contains(oldType)) {
      return MissingTypeStrategy.Result.missing();
    }

    for (var rename : renamePackages) {
      if (oldType.startsWithPackage(rename.from())) {
        var newType = oldType.replacePackage(rename.from(), rename.to());
        return MissingTypeStrategy.Result.resolveTo(newType.qualifiedName());
      }
    }
    // Names matched by neither list resolve unchanged.
    return MissingTypeStrategy.Result.resolve();
  }
}
