/*
 * Searchable feature that exposes a readable and replaceable IgnoreableExceptionConfig for program
 * exceptions.
 */
package ch.veltavan.ivy.process.model.element.activity.pi;

import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ivy.process.model.search.SearchableFeature;

public interface PiErrorCaller extends SearchableFeature {

    IgnoreableExceptionConfig getProgramException();

    void setProgramException(IgnoreableExceptionConfig exception);
}
