/*
 * Builds Java source for a Jakarta Data repository interface for one script class, but only when
 * that class has a field marked ID. The interface is placed in the class's namespace and is named
 * after the class plus "Repo". Its key type is taken from the ID field.
 */
package ch.veltavan.ivy.scripting.dataclass.restricted.codegen;

import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptClassInfo;
import ch.veltavan.ivy.scripting.dataclass.model.IvyScriptFieldInfo;

import java.util.Optional;

public class RepoSourceWriter {

  private final IvyScriptClassInfo classInfo;

  public RepoSourceWriter(IvyScriptClassInfo classInfo) {
    this.classInfo = classInfo;
  }

  /**
   * Returns null when no field carries the ID modifier, so callers must check for it. Example: for
   * simple name Person whose first ID field has type Long, the result declares "public interface
   * PersonRepo extends CrudRepository<Person, Long> {}".
   */
  public String write() {
    var idField = idField();
    if (idField.isEmpty()) {
      return null;
    }

    StringBuilder source = new StringBuilder();
    String packageName = classInfo.getNamespace();
    addPackage(source, packageName);

    source.append('\n');
    addImport(source, "jakarta.data.repository.CrudRepository");
    addImport(source, "jakarta.data.repository.Repository");

    source.append('\n');
    source.append("@Repository\n");
    source.append("public interface ").append(repoTypeName()).append(' ')
            .append("extends CrudRepository<")
            .append(classInfo.getSimpleName())
            .append(", ").append(idField.get().getType()).append("> ");
    source.append("{").append('\n').append("}\n");

    return source.toString();
  }

  public String repoTypeName() {
    return classInfo.getSimpleName() + "Repo";
  }

  /**
   * Only the first ID-marked field in declaration order is used, and any further ID fields are
   * ignored.
   */
  private Optional<IvyScriptFieldInfo> idField() {
    return classInfo.getFields().stream().filter(f -> f.getModifiers().contains(IvyScriptFieldInfo.IvyScriptFieldModifier.ID)).findFirst();
  }

  private static StringBuilder addPackage(StringBuilder source, String packageName) {
    return source.append("package ").append(packageName).append(";\n");
  }

  private static StringBuilder addImport(StringBuilder source, String type) {
    return source.append("import ").append(type).append(";\n");
  }

}
