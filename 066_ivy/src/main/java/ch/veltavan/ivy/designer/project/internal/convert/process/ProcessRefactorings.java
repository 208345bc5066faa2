/*
 * Turns JavaRefactorings into the SearchAndEdit list and missing type list that ProcessFile
 * applies to process files. The constructor does all the work in a fixed order:
 * constructor-to-builder replacements first, then type renames, then method renames, and
 * ProcessFile applies them in that list order. Builder replacements need an
 * IvyScriptArgumentMapping for each Java ArgumentMapping; IDENTITY is built in and callers supply
 * the others.
 */
package ch.veltavan.ivy.designer.project.internal.convert.process;

import ch.veltavan.ivy.designer.project.internal.convert.java.JavaRefactorings;
import ch.veltavan.ivy.designer.project.internal.convert.java.JavaRefactorings.BuilderMethod;
import ch.veltavan.ivy.designer.project.internal.convert.java.JavaRefactorings.ConstructorToBuilderRefactoring;
import ch.veltavan.ivy.designer.project.internal.convert.java.JavaRefactorings.ConstructorsToBuildersRefactoring;
import ch.veltavan.ivy.designer.project.internal.convert.java.JavaRefactorings.RenameMethodRefactoring;
import ch.veltavan.ivy.designer.project.internal.convert.java.JavaRefactorings.RenameTypeRefactoring;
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
   * The from-type of every type rename, handed to each edit when it runs.
   */
  private final List<JavaType> missingTypes = new ArrayList<>();
  /**
   * Keyed by reference, so only the exact ArgumentMapping instances registered here are found.
   */
  private final Map<JavaRefactorings.ArgumentMapping, IvyScriptArgumentMapping> argumentMappings =
          new IdentityHashMap<>();

  public ProcessRefactorings(JavaRefactorings javaRefactorings,
          Map<JavaRefactorings.ArgumentMapping, IvyScriptArgumentMapping> argumentMappings)
  {
    this.argumentMappings.put(JavaRefactorings.ArgumentMapping.IDENTITY, IvyScriptArgumentMapping.IDENTITY);
    // Runs after IDENTITY is put, so a caller entry for IDENTITY replaces the built-in one.
    this.argumentMappings.putAll(argumentMappings);
    javaRefactorings.constructorsToBuilders().forEach(this::constructorsToBuilders);
    javaRefactorings.renameTypes().forEach(this::renameType);
    javaRefactorings.renameMethods().forEach(this::renameMethod);
  }

  private void constructorsToBuilders(ConstructorsToBuildersRefactoring constrToBuilders)
  {
    for (ConstructorToBuilderRefactoring constructor : constrToBuilders.constructors())
    {
      searchAndEdits.add(new ReplaceConstructor(toConfig(constrToBuilders.type(), constructor)));
    }
  }

  private ReplaceConstructorConfig toConfig(String builderType, ConstructorToBuilderRefactoring constructor)
  {
    String[] args = Arrays.stream(constructor.constructorArgs())
            .map(Class::getName)
            .toArray(String[]::new);
    StringBuilder replacement = new StringBuilder();
    replacement.append("$type.builder()");
    // Builder method i receives argument i, so the count of builder methods decides which
    // constructor arguments are referenced.
    int arg = 0;
    // Two methods setA and setB with identity mappings give
    // $type.builder().setA($arg0).setB($arg1).build().
    for (BuilderMethod builderMethod : constructor.methods())
    {
      replacement.append(".");
      replacement.append(builderMethod.methodName());
      replacement.append("(");
      IvyScriptArgumentMapping ivyScriptMapping = argumentMappings.get(builderMethod.mapping());
      if (ivyScriptMapping == null)
      {
        // Thrown from the constructor, so one unmapped ArgumentMapping aborts building the whole
        // ProcessRefactorings.
        throw new IllegalStateException(
                "There is not IvyScriptArgumentMapping available for Java ArgumentMapping "
                        + builderMethod.mapping());
      }
      replacement.append(ivyScriptMapping.map(arg));
      replacement.append(")");
      arg++;
    }
    replacement.append(".build()");
    return ReplaceConstructorConfig.constructor(builderType, args).with(replacement.toString());
  }

  private void renameType(RenameTypeRefactoring renameType)
  {
    searchAndEdits.add(new RenameType(renameType));
    // Only type renames add missing types; constructor replacements and method renames do not.
    missingTypes.add(new JavaType(renameType.from()));
  }

  private void renameMethod(RenameMethodRefactoring renameMethod)
  {
    searchAndEdits.add(new RenameMethod(renameMethod));
  }

  List<SearchAndEdit> searchAndEdits()
  {
    return searchAndEdits;
  }

  List<JavaType> missingTypes()
  {
    return missingTypes;
  }

  /**
   * Produces the IvyScript argument expression for a constructor argument index.
   */
  public interface IvyScriptArgumentMapping
  {
    /**
     * Index 2 becomes "$arg2".
     */
    IvyScriptArgumentMapping IDENTITY = arg -> "$arg" + arg;

    String map(int arg);
  }
}
