/*
 * Lets an element read and replace its output MappingCode; ProcessCaller, Script, Database and
 * WebServiceCall build on it.
 */
package ch.veltavan.ivy.process.model.element;

import ch.veltavan.ivy.process.model.search.SearchableFeature;
import ch.veltavan.ivy.process.model.value.MappingCode;

public interface ScriptableOutput extends SearchableFeature
{
  MappingCode getOutput();

  void setOutput(MappingCode mapping);
}
