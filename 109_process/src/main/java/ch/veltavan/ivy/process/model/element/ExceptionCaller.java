/*
 * Exposes an element's exception configurations as one list; the activities here derive it from
 * their own exception getters.
 */
package ch.veltavan.ivy.process.model.element;

import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.search.SearchableFeature;

import java.util.List;

public interface ExceptionCaller extends SearchableFeature
{
  List<ExceptionConfig> getExceptionConfigs();
}
