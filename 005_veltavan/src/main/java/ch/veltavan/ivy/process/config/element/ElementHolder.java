package ch.veltavan.ivy.process.config.element;

import ch.veltavan.ivy.process.model.BaseElement;

/**
 * Gives access to the process element an object works on.
 */
public interface ElementHolder<T extends BaseElement> {

    /**
     * @return the {@link BaseElement} this {@link ElementHolder} is holding.
     */
   T getElement();

}
