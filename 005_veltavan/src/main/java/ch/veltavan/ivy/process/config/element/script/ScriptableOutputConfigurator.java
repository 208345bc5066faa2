/*
 * Wraps the process element of a parent configurator whose element is a ScriptableOutput, keeps
 * the script model for its output, and derives a default output mapping. The nested interface lets
 * a configurator hand out such a wrapper.
 */
package ch.veltavan.ivy.process.config.element.script;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.service.defaults.mapping.OutMappingRule;
import ch.veltavan.ivy.process.model.value.MappingCode;

/**
 * Control the output/mapping of a scriptable element.
 */
public class ScriptableOutputConfigurator extends AbstractElementHolder<ScriptableOutput> {

  public final IvyScriptInscriptionModel scriptModel;

  /**
   * Takes the element from the parent's processElement field; the bound on P admits any
   * configurator of a ScriptableOutput subtype.
   */
  public <P extends ScriptableOutput> ScriptableOutputConfigurator(AbstractProxyElementConfigurator<P> parent, IvyScriptInscriptionModel scriptModel) {
    super(parent.processElement);
    this.scriptModel = scriptModel;
  }

  public MappingCode getDefaultMapping() {
    // A new OutMappingRule is built on each call and first checks whether it applies to the
    // element; if not, MappingCode.EMPTY is returned.
    var mappingRule = new OutMappingRule();
    if (mappingRule.isCompatible(getElement())) {
      return mappingRule.getDefault(getElement());
    }
    return MappingCode.EMPTY;
  }

  public interface ConfigurableScriptOutput {
    ScriptableOutputConfigurator toScriptConfigurator();
  }
}
