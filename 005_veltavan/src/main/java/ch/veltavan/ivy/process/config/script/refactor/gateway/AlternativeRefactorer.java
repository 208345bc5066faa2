/*
 * Refactors every condition expression of an alternative gateway. Each map entry's expression
 * passes through the visitor with the configurator's script model and is replaced under the same
 * key. The updated map is then wrapped in a new Conditions value and stored on the element.
 */
package ch.veltavan.ivy.process.config.script.refactor.gateway;

import ch.veltavan.ivy.process.config.gateway.alternative.AlternativeConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ElementRefactorer;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.gateway.Conditions;

import java.util.Map;

/**
 * Refactor {@link AlternativeConfigurator}
 */
public class AlternativeRefactorer extends ElementRefactorer<AlternativeConfigurator> {
  
  public AlternativeRefactorer(AlternativeConfigurator configurator, ScriptRefactorVisitor visitor) {
    super(configurator, visitor);
  }

  @Override
  protected void refactorSpecific() {
    var element = configurator.getElement();
    var conditions = element.getConditions();
    var map = conditions.conditions();
    for(Map.Entry<String, IvyScriptExpression> entry : map.entrySet()) {
      // Keys stay unchanged, so each condition keeps its identifier and only its expression is
      // swapped for the refactored one.
      map.replace(entry.getKey(), refactor(entry.getValue()));
    }
    // The updated map is wrapped and set back, so the element receives the changes even if
    // conditions() returned a copy.
    element.setConditions(new Conditions(map));
  }

  private IvyScriptExpression refactor(IvyScriptExpression script) {
    return visitor.refactorScript(script, configurator.scriptModel);
  }
}
