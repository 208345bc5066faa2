/*
 * Parses a script with the engine and keeps the import manager of the last parse, so its imports
 * can be read afterwards. With a missing-type strategy set, parsing uses a custom import manager
 * over a FakeTypeClassRepository; without one, the engine's per-script import manager is used.
 */
package ch.veltavan.ivy.scripting.language.refactor;

import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.imprt.ImportManager;
import ch.veltavan.ivy.scripting.imprt.ScriptImportManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.language.impl.Instruction;

import java.util.Set;

final class Parser {

  private final IIvyScriptContext context;
  private final IIvyScriptEngine engine;
  private MissingTypeStrategy missingTypes;
  private ScriptImportManager importManager;

  Parser(IIvyScriptEngine engine, IIvyScriptContext context) {
    this.engine = engine;
    this.context = context;
  }

  Instruction parse(String script) throws IvyScriptParserException {
    // A new manager per parse, so getParsedImports reflects only the latest script.
    importManager = createImportManager();
    var parseCntxt = IvyScriptContextFactory.createIvyScriptContext(context);
    return (Instruction) engine.parse(script, parseCntxt, null, importManager);
  }

  /**
   * Must be called before parse to take effect; it returns this for chaining.
   */
  Parser ignoreMissingTypes(MissingTypeStrategy missingTypes) {
    this.missingTypes = missingTypes;
    return this;
  }

  Set<String> getParsedImports() {
    if (importManager == null) {
      // Before any parse nothing has been recorded, so the result is the empty set.
      return Set.of();
    }
    return importManager.getImports();
  }

  private ScriptImportManager createImportManager() {
    var engineImportManager = engine.getImportManager();
    if (missingTypes == null) {
      return engineImportManager.createForScript();
    }

    // Starts from the engine's imports, with class lookups routed through the strategy.
    var imports = engineImportManager.getImports();
    var classRepo = new FakeTypeClassRepository(engine.getClassRepository(), missingTypes);
    return ImportManager.createCustom(classRepo, imports);
  }
}
