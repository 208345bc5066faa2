/*
 * Offers the canonical names of four rule engine API types as default imports for IvyScript in a
 * project. The importer is only handed to the base class, and this class just provides the name
 * set.
 */
package ch.veltavan.ivy.rule.engine.internal.extension.imports;

import ch.veltavan.ivy.rule.engine.api.IRuleBase;
import ch.veltavan.ivy.rule.engine.api.IRuleEngine;
import ch.veltavan.ivy.rule.engine.api.Rules;
import ch.veltavan.ivy.rule.engine.api.runtime.IStatelessRuleSession;
import ch.veltavan.ivy.scripting.dataclass.restricted.imprt.AbstractProjectIvyScriptImportProvider;
import ch.veltavan.ivy.scripting.dataclass.restricted.imprt.IProjectIvyScriptImporter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RuleProjectIvyScriptImportProvider extends AbstractProjectIvyScriptImportProvider
{
  /**
   * Built once when the class loads. getImports returns this same set instance on every call.
   */
  private static final Set<String> IMPORTS = new HashSet<>(Arrays.asList(
          Rules.class.getCanonicalName(),
          IRuleEngine.class.getCanonicalName(),
          IRuleBase.class.getCanonicalName(),
          IStatelessRuleSession.class.getCanonicalName()));
  
  public RuleProjectIvyScriptImportProvider(IProjectIvyScriptImporter importer)
  {
    super(importer);
  }

  @Override
  public Set<String> getImports()
  {
    return IMPORTS;
  }
}
