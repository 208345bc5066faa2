/*
 * Checks that a change to a facet inside a data table column is traced up to the data table itself
 * as the element to refresh.
 */
package ch.veltavan.ivy.designer.webeditor.editors.se.helpers;

import static org.junit.jupiter.api.Assertions.assertSame;

import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A changed facet in a column of a data table refreshes the data table. */
class SEModelQueryTest
{
  @Test
  void facetInColumnOfDataTableRefreshesTheDataTable()
  {
    Document document = DOMHelper.createDocument();
    // Builds p:dataTable > p:column > f:facet with their namespaces; none of them is attached to
    // the document.
    Element dataTable = document.createElementNS(XMLNamespaceURI.PRIMEFACES, "p:dataTable");
    Element column = (Element) dataTable.appendChild(document.createElementNS(XMLNamespaceURI.PRIMEFACES, "p:column"));
    Element facet = (Element) column.appendChild(document.createElementNS(XMLNamespaceURI.JSF_CORE, "f:facet"));

    // The lowest affected ancestor is the data table, two levels up, not the column.
    assertSame(dataTable, SEModelQuery.getLowestAffectedAncestor(facet));
  }
}
