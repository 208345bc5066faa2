/*
 * Asserts that a package added with addPackage is listed by getImports as "java.util.*", with one
 * dot before the wildcard.
 */
package ch.veltavan.ivy.scripting.imprt.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

class ImportsTest
{
  @Test
  void packageImportIsListedWithOneDot()
  {
    ScriptImports imports = new ScriptImports();
    imports.addPackage("java.util");
    assertEquals(Set.of("java.util.*"), imports.getImports());
  }
}
