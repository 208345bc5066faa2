package ch.veltavan.ivy.process.config.element;

import ch.veltavan.ivy.process.config.element.script.ElementScripting;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.List;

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

  /**
   * @param aspectName the name of a script aspect of the element
   * @return the variables that a script of the aspect sees besides the element's own; none by
   *         default
   */
  default List<Variable> findVariablesForAspect(String aspectName) {
    return List.of();
  }

}
