/*
 * Builds a type extractor over a standalone script engine's class repository and imports. It then
 * checks which variables it reports as declared in a script that ends inside an unclosed catch
 * block.
 */
package ch.veltavan.ivy.guiComponents.completors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.scripting.GlobalClassLoaderProvider;
import ch.veltavan.ivy.scripting.impl.IvyScriptManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.util.ImportManager;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TypeExtractorTest
{
  private final IIvyScriptEngine engine = new IvyScriptManager(new GlobalClassLoaderProvider()).createStandaloneScriptEngine();

  @Test
  void findsCaughtVariableInOpenCatchBlock()
  {
    TypeExtractor extractor = new TypeExtractor(
            ImportManager.createCustom(engine.getClassRepository(), engine.getImportManager().getImports(), false));
    // s belongs to the already closed try block, so only the catch parameter e is in scope at the
    // end of the text.
    IVariable[] variables = extractor.findDeclaredVariables("try { String s = \"a\"; } catch (Exception e) { ");
    List<String> names = Arrays.stream(variables).map(IVariable::getName).toList();
    assertEquals(List.of("e"), names);
  }
}
