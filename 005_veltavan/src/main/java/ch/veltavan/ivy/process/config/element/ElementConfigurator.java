package ch.veltavan.ivy.process.config.element;

import ch.veltavan.ivy.process.config.element.script.ElementScripting;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

/**
 * Configurator for one process element, giving access to its script class repository and scripting
 * helpers.
 */
public interface ElementConfigurator<T extends BaseElement> extends ElementHolder<T> {

  /**
   * @return the {@link IIvyScriptClassRepository} for the current configurator
   */
  IIvyScriptClassRepository getIvyScriptClassRepository();

  ElementScripting script();

}
