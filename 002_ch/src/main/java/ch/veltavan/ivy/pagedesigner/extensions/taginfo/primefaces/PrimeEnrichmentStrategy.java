/*
 * Tells the tag library model enrichment which PrimeFaces tag attributes declare a data model
 * entry variable, namely only the "var" attribute on a fixed set of iterating tags.
 */
package ch.veltavan.ivy.pagedesigner.extensions.taginfo.primefaces;

import ch.veltavan.ivy.pagedesigner.extensions.taginfo.PageDesignerModelEnrichmentStrategy;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("restriction")
public class PrimeEnrichmentStrategy extends PageDesignerModelEnrichmentStrategy {

  /**
   * Entries are lower case because the lookup lowercases the tag name, so "dataTable" and
   * "DATATABLE" both match.
   */
  private static final List<String> TAGS_WITH_DATA_MODEL_ENTRY_VARIABLE_ATTRIBUTE = Arrays.asList(
      "accordionpanel",
      "autocomplete",
      "carousel",
      "columns",
      "contentflow",
      "datagrid",
      "datalist",
      "datascroller",
      "datatable",
      "galleria",
      "orderlist",
      "picklist",
      "ring",
      "selectmanymenu",
      "selectonelistbox",
      "selectonemenu",
      "subtable",
      "tabview");

  @Override
  public boolean isDataModelEntryVariableAttribute(String tagName, String attributeName) {
    // tagName must be non-null. The attribute name must be exactly "var": ("dataTable", "var")
    // gives true, while ("dataTable", "value") and ("panel", "var") give false.
    if ("var".equals(attributeName) && TAGS_WITH_DATA_MODEL_ENTRY_VARIABLE_ATTRIBUTE.contains(tagName.toLowerCase())) {
      return true;
    }
    return false;
  }

}
