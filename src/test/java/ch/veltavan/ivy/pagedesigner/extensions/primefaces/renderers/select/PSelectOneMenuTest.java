/*
 * Parses a PrimeFaces selectOneMenu holding one selectItem and one selectItems, hands its root
 * element to PSelectOneMenu, and expects both to count as children.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.select;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.pagedesigner.extensions.taginfo.operations.cms.ExpandCMSOperation;
import ch.veltavan.ivy.pagedesigner.extensions.utils.OperationUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jst.pagedesigner.dtmanager.converter.operations.TransformOperationFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class PSelectOneMenuTest
{
  @Test
  void selectItemsChildBecomesAChild() throws Exception
  {
    // This registration goes into the factory's single instance, so it stays in place for later
    // code in the same JVM.
    TransformOperationFactory.getInstance().registerOperation(OperationUtil.OP_EXPAND_CMS, ExpandCMSOperation::new);
    String xml = "<p:selectOneMenu xmlns:p='http://primefaces.org/ui' xmlns:f='http://xmlns.jcp.org/jsf/core'>"
            + "<f:selectItem itemLabel='one'/><f:selectItems value='#{data.items}'/></p:selectOneMenu>";
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Without namespace awareness the p: and f: prefixes would not resolve to their URIs.
    factory.setNamespaceAware(true);
    Element element = factory.newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    PSelectOneMenu menu = new PSelectOneMenu();
    menu.setRequiredElement(element);

    // 2 counts selectItem and selectItems; 1 would mean the selectItems element was not taken as a
    // child.
    assertEquals(2, menu.getChildCount());
  }
}
