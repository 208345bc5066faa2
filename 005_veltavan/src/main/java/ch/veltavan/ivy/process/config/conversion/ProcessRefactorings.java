/*
 * Turns a set of Java refactorings into the search-and-edit steps used on process files. The
 * constructor registers one step per refactoring, in this order: constructor-to-builder, package
 * renames, type renames and method renames. ProcessFile applies the steps in that same order.
 * Package and type renames are also recorded in a MissingTypes registry, which each refactorer
 * receives for types it cannot resolve.
 */
package ch.veltavan.ivy.process.config.conversion;

import ch.veltavan.ivy.java.conversion.JavaRefactorings;
import ch.veltavan.ivy.scripting.language.refactor.MissingTypeStrategy;
import ch.veltavan.ivy.scripting.language.refactor.MissingTypes;
import ch.veltavan.ivy.scripting.language.refactor.ReplaceConstructorConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class ProcessRefactorings
{
  private final List<SearchAndEdit> searchAndEdits = new ArrayList<>();
  /**
   * Static, so every instance shares it, and entries added by one construction remain for later
   * ones.
   */
  private static final MissingTypes missingTypes = new MissingTypes();
  /**
   * Keys are compared by reference, so a lookup finds only the exact mapping instance that was
   * registered.
   */
  private final Map<JavaRefactorings.ArgumentMapping, IvyScriptArgumentMapping> argumentMappings = new IdentityHashMap<>();

  public ProcessRefactorings(JavaRefactorings javaRefactorings,
          Map<JavaRefactorings.ArgumentMapping, IvyScriptArgumentMapping> argumentMappings)
  {
    // IDENTITY is put first so that it is always available. A caller's map holding the IDENTITY
    // key replaces it in the following putAll.
    this.argumentMappings.put(JavaRefactorings.ArgumentMapping.IDENTITY, IvyScriptArgumentMapping.IDENTITY);
    this.argumentMappings.putAll(argumentMappings);

    javaRefactorings.constructorsToBuilders().forEach(this::constructorsToBuilders);
    javaRefactorings.renamePackages().forEach(this::renamePackage);
    javaRefactorings.renameTypes().forEach(this::renameType);
    javaRefactorings.renameMethods().forEach(this::renameMethod);
  }

  private void constructorsToBuilders(JavaRefactorings.ConstructorsToBuildersRefactoring constrToBuilders)
  {
    for (JavaRefactorings.ConstructorToBuilderRefactoring constructor : constrToBuilders.constructors())
    {
      searchAndEdits.add(new ReplaceConstructor(toConfig(constrToBuilders.type(), constructor)));
    }
  }

  private ReplaceConstructorConfig toConfig(String builderType,
          JavaRefactorings.ConstructorToBuilderRefactoring constructor)
  {
    // Class.getName gives binary names, for example a.B$C for a nested class and int for a
    // primitive.
    var args = Arrays.stream(constructor.constructorArgs())
            .map(Class::getName)
            .toArray(String[]::new);

    var replacement = new StringBuilder();
    // For builder methods name and age, each with the identity mapping, the loop builds
    // $type.builder().name($arg0).age($arg1).build().
    replacement.append("$type.builder()");

    // Counts builder methods, so the n-th method receives the n-th constructor argument index,
    // starting at zero.
    int arg = 0;
    for (JavaRefactorings.BuilderMethod builderMethod : constructor.methods())
    {
      replacement.append(".");
      replacement.append(builderMethod.methodName());
      replacement.append("(");

      var ivyScriptMapping = argumentMappings.get(builderMethod.mapping());
      if (ivyScriptMapping == null)
      {
        // A mapping with no registered script counterpart stops the whole construction, rather
        // than producing a partial replacement.
        throw new IllegalStateException("There is not IvyScriptArgumentMapping "
                + "available for Java ArgumentMapping " + builderMethod.mapping());
      }

      replacement.append(ivyScriptMapping.map(arg));
      replacement.append(")");
      arg++;
    }

    replacement.append(".build()");

    return ReplaceConstructorConfig.constructor(builderType, args).with(replacement.toString());
  }

  private void renameType(JavaRefactorings.RenameTypeRefactoring renameType)
  {
    searchAndEdits.add(new RenameType(renameType));
    missingTypes.missingType(renameType.from());
  }

  private void renamePackage(JavaRefactorings.RenamePackageRefactoring renamePackage)
  {
    searchAndEdits.add(new RenamePackage(renamePackage));
    missingTypes.renamePackage(renamePackage.from(), renamePackage.to());
  }

  private void renameMethod(JavaRefactorings.RenameMethodRefactoring renameMethod)
  {
    searchAndEdits.add(new RenameMethod(renameMethod));
  }

  List<SearchAndEdit> searchAndEdits()
  {
    return searchAndEdits;
  }

  MissingTypeStrategy missingTypes()
  {
    return missingTypes;
  }

  public interface IvyScriptArgumentMapping
  {
    /**
     * Maps an index to an argument placeholder, so 2 becomes $arg2.
     */
    public static final IvyScriptArgumentMapping IDENTITY = arg -> "$arg" + arg;

    String map(int arg);
  }

}
