/*
 * Hooks the rule imports into IvyScript by wrapping each given project importer in its own
 * RuleProjectIvyScriptImportProvider.
 */
package ch.veltavan.ivy.rule.engine.internal.extension.imports;

import ch.veltavan.ivy.scripting.dataclass.restricted.imprt.AbstractProjectIvyScriptImportProvider;
import ch.veltavan.ivy.scripting.dataclass.restricted.imprt.IIvyScriptImportProvider;
import ch.veltavan.ivy.scripting.dataclass.restricted.imprt.IProjectIvyScriptImporter;

/**
 * Creates the project import provider that supplies the rule imports
 */
public class RuleIvyScriptImportProvider implements IIvyScriptImportProvider
{
  @Override
  public AbstractProjectIvyScriptImportProvider createProjectImportProvider(IProjectIvyScriptImporter projectImporter)
  {
    // A fresh provider is built on every call, holding the importer passed in.
    return new RuleProjectIvyScriptImportProvider(projectImporter);
  }
}
