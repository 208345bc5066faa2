/*
 * Searchable feature that holds a TechnicalTimeout, a seconds expression paired with an exception
 * setting.
 */
package ch.veltavan.ivy.process.model.element.activity.pi;

import ch.veltavan.ivy.process.model.element.activity.value.TechnicalTimeout;
import ch.veltavan.ivy.process.model.search.SearchableFeature;

public interface PiTimeout extends SearchableFeature {

    TechnicalTimeout getTimeout();

    void setTimeout(TechnicalTimeout timeout);
}
