/*
 * Wraps the process element of a parent configurator whose element is a CaseModifier, keeps a
 * script model beside it, and reads that element's case configuration. The nested interface lets a
 * configurator hand out such a wrapper.
 */
package ch.veltavan.ivy.process.config.element.casemodifier;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.CaseModifier;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;

/**
 * configures a Case Modifier in the process editor
 */
public class CaseModifierConfigurator extends AbstractElementHolder<CaseModifier> {

  public final IvyScriptInscriptionModel scriptModel;

  /**
   * Takes the element from the parent's processElement field; the bound on P admits any
   * configurator of a CaseModifier subtype.
   */
  public <P extends CaseModifier> CaseModifierConfigurator(AbstractProxyElementConfigurator<P> parent, IvyScriptInscriptionModel scriptModel) {
    super(parent.processElement);
    this.scriptModel = scriptModel;
  }

  public CaseConfig getCaseConfig() {
    return getElement().getCaseConfig();
  }
  
  public interface ConfigurableCaseModifier {
    CaseModifierConfigurator toCaseModifierConfigurator();
  }
  
}
