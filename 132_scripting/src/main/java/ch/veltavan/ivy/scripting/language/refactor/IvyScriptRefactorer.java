package ch.veltavan.ivy.scripting.language.refactor;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.impl.Instruction;

import java.util.List;
import java.util.Set;

/**
 * Refactors Ivy Script code. Uses the following strategy:
 *
 * <ol>
 * <li>Visit the parsed {@link Instruction}s. The result is the refactoring location that need to be modified.</li>
 * <li>Modify the script beginning from the end, so {@link Instruction} coordinates do not need to be adjusted to the
 * change.</li>
 * </ol>
 *
 * In order to find the type associated to an {@code instruction}, declared variables need to be tracked in order to
 * resolve it to a fully qualified name.
 */
public abstract class IvyScriptRefactorer {

  private final IIvyScriptEngine engine;
  private final MissingTypeStrategy missingTypes;

  protected IvyScriptRefactorer(IIvyScriptEngine engine, MissingTypeStrategy missingTypes) {
    this.engine = engine;
    this.missingTypes = missingTypes;
  }

  /**
   * Marks fromType as missing so scripts still parse after the old type no longer exists; its uses
   * resolve to a FakeClass.
   */
  public static IvyScriptRefactorer renameType(IIvyScriptEngine engine, String fromType, String toType) {
    var missingTypes = new MissingTypes();
    missingTypes.missingType(fromType);
    return renameType(engine, fromType, toType, missingTypes);
  }

  /**
   * Marks the given types as missing, so scripts that use them still parse.
   */
  public static IvyScriptRefactorer renameType(IIvyScriptEngine engine, String fromType, String toType,
          String... missingTypeNames) {
    var missingTypes = new MissingTypes();
    missingTypes.missingTypes(missingTypeNames);
    return renameType(engine, fromType, toType, missingTypes);
  }

  public static IvyScriptRefactorer renameType(IIvyScriptEngine engine, String fromType, String toType,
          MissingTypeStrategy missingTypes) {
    return new RenameType(engine, fromType, toType, missingTypes);
  }

  /**
   * Types under fromPackage are looked up under toPackage while parsing, so scripts that still
   * refer to the old package parse.
   */
  public static IvyScriptRefactorer renamePackage(IIvyScriptEngine engine, String fromPackage, String toPackage) {
    var missingTypes = new MissingTypes();
    missingTypes.renamePackage(fromPackage, toPackage);
    return renamePackage(engine, fromPackage, toPackage, missingTypes);
  }

  public static IvyScriptRefactorer renamePackage(IIvyScriptEngine engine, String fromPackage, String toPackage,
          MissingTypeStrategy missingTypes) {
    return new RenamePackage(engine, fromPackage, toPackage, missingTypes);
  }

  public static IvyScriptRefactorer renameMethod(IIvyScriptEngine engine,
          String type, String fromMethod, String toMethod) {
    // With resolveEverything every type is looked up as written, and no placeholder types are
    // created.
    return renameMethod(engine, type, fromMethod, toMethod, MissingTypeStrategy.resolveEverything());
  }

  public static IvyScriptRefactorer renameMethod(IIvyScriptEngine engine,
          String type, String fromMethod, String toMethod, MissingTypeStrategy missingTypes) {
    return new RenameMethod(engine, type, fromMethod, toMethod, missingTypes);
  }

  public static IvyScriptRefactorer addParent(IIvyScriptEngine engine, String type, List<String> fieldsToMove,
          String newParentField) {
    return addParent(engine, type, fieldsToMove, newParentField, MissingTypeStrategy.resolveEverything());
  }

  public static IvyScriptRefactorer addParent(IIvyScriptEngine engine, String type, List<String> fieldsToMove,
          String newParentField, MissingTypeStrategy missingTypes) {
    return new AddParent(engine, type, fieldsToMove, newParentField, missingTypes);
  }

  public static IvyScriptRefactorer replaceConstructor(IIvyScriptEngine engine, ReplaceConstructorConfig config) {
    return replaceConstructor(engine, config, MissingTypeStrategy.resolveEverything());
  }

  public static IvyScriptRefactorer replaceConstructor(IIvyScriptEngine engine, ReplaceConstructorConfig config,
          MissingTypeStrategy missingTypes) {
    return new ReplaceConstructor(engine, config, missingTypes);
  }

  /**
   * Each call builds its own TypeResolver and Parser, so declared variables are never shared
   * between scripts.
   */
  public String refactor(String script, IIvyScriptContext context) throws IvyScriptException {
    var typeResolver = new TypeResolver(engine, context);
    var parser = new Parser(engine, context);
    // Passing the strategy makes the parser use a FakeTypeClassRepository instead of the engine's
    // plain script import manager.
    parser = parser.ignoreMissingTypes(missingTypes);
    var instruction = parser.parse(script);
    return refactor(script, instruction, parser.getParsedImports(), typeResolver);
  }

  /**
   * Should be used to refactor the {@code instruction} in the {@code script}.
   *
   * @param script the script to refactor, might only contain certain instructions
   * @param instruction  the parsed instruction
   * @param imports the imports parsed from the script
   * @param typeResolver helper to detect types - needs to keep state
   */
  protected abstract String refactor(String script, Instruction instruction, Set<String> imports, TypeResolver typeResolver) throws IvyScriptException;

  protected IIvyScriptEngine getEngine() {
    return engine;
  }

}
