/*
 * Lets an element read and replace its output Mappings, and extends SearchableFeature.
 */
package ch.veltavan.ivy.process.model.element;

import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.search.SearchableFeature;

public interface ScriptableMappings extends SearchableFeature
{

  void setOutputMappings(Mappings mathing);

  Mappings getOutputMappings();

}
