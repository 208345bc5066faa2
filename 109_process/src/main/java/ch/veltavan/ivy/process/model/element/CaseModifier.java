/*
 * Lets an element read and replace its case configuration, and extends SearchableFeature.
 */
package ch.veltavan.ivy.process.model.element;

import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.search.SearchableFeature;

public interface CaseModifier extends SearchableFeature
{
  CaseConfig getCaseConfig();

  void setCaseConfig(CaseConfig taskConfig);
}
