/*
 * Rewrites the case configuration of a case-modifying element by passing its name, then its
 * description, then its custom fields through the visitor, all against the configurator's script
 * model. Each step takes the CaseConfig returned by the step before.
 */
package ch.veltavan.ivy.process.config.script.refactor.common;

import ch.veltavan.ivy.process.config.element.casemodifier.CaseModifierConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;
import ch.veltavan.ivy.process.model.element.CaseModifier;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;

class CaseRefactorer extends CommonRefactorer<CaseModifierConfigurator> {

  CaseRefactorer(CaseModifierConfigurator.ConfigurableCaseModifier configurable, ScriptRefactorVisitor visitor) {
    super(configurable.toCaseModifierConfigurator(), visitor);
  }

  @Override
  void refactor() {
    // The element must be a CaseModifier, or this throws a ClassCastException.
    visitor.refactorElement(configurator.getElement(), CaseModifier::getCaseConfig
            , CaseModifier::setCaseConfig, this::refactorConfig);
  }

  private CaseConfig refactorConfig(CaseConfig caseConfig) {
    caseConfig = refactorName(caseConfig);
    caseConfig = refactorDescription(caseConfig);
    return refactorCustomFields(caseConfig);
  }

  private CaseConfig refactorName(CaseConfig caseConfig) {
    // CaseConfig::name serves as both getter and setter, and the cast gives the second reference
    // the MacroSetter type so it binds to the setting form.
    return visitor.refactorMacro(caseConfig, CaseConfig::name, (ScriptRefactorVisitor.MacroSetter<CaseConfig>) CaseConfig::name, configurator.scriptModel);
  }

  private CaseConfig refactorDescription(CaseConfig caseConfig) {
    return visitor.refactorMacro(caseConfig, CaseConfig::description, (ScriptRefactorVisitor.MacroSetter<CaseConfig>) CaseConfig::description, configurator.scriptModel);
  }

  /**
   * Custom fields go through refactorCustomFields instead of refactorMacro, so they are handled as
   * one group rather than as a single macro.
   */
  private CaseConfig refactorCustomFields(CaseConfig caseConfig) {
    return visitor.refactorCustomFields(caseConfig, CaseConfig::customFields, CaseConfig::customFields, configurator.scriptModel);
  }
}
