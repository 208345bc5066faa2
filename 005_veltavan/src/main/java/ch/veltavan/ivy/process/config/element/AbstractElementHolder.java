/*
 * Stores the element passed at construction and returns that same instance from getElement, with
 * no null check.
 */
package ch.veltavan.ivy.process.config.element;

import ch.veltavan.ivy.process.model.BaseElement;

public class AbstractElementHolder<T extends BaseElement> implements ElementHolder<T> {

    private final T element;

    public AbstractElementHolder(T element) {
        this.element = element;
    }

    @Override
    public T getElement() {
      return element;
    }

}
