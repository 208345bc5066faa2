/*
 * Tests XHTMLNode objects built from an id and two DOM nodes, one for SE and one for GE. The first
 * test covers a node's child list while it has no children yet. The second replaces a child on
 * both sides and checks that the parent links move from the old child to the new one.
 */
package ch.veltavan.ivy.designer.webeditor.converter.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Model nodes made with the text constructor (as XHTMLModel makes them) and child replacement. */
class XHTMLNodeTest
{
  @Test
  void nodeWithoutChildListTakesAndClearsChildren()
  {
    Document doc = DOMHelper.createDocument();
    XHTMLNode emptied = new XHTMLNode("1", doc.createElement("br"), doc.createElement("br"));
    // Clearing a node that never had children must not fail and leaves an empty list.
    emptied.removeAllChildren();
    assertEquals(List.of(), emptied.getChildren());

    XHTMLNode parent = new XHTMLNode("2", doc.createElement("span"), doc.createElement("span"));
    XHTMLNode child = new XHTMLNode("3", doc.createTextNode("a"), doc.createTextNode("a"));
    // Inserts at position 0 into an empty child list; the child must also get its parent set.
    parent.insertIntoPosition(child, 0);
    assertEquals(List.of(child), parent.getChildren());
    assertSame(parent, child.getParent());
  }

  @Test
  void replacedChildOnSEAndGELosesItsParent()
  {
    Document se = DOMHelper.createDocument();
    Document ge = DOMHelper.createDocument();
    // Each document gets a div with a text child, so the SE and GE sides mirror each other.
    Element seDiv = (Element) se.appendChild(se.createElement("div"));
    Element geDiv = (Element) ge.appendChild(ge.createElement("div"));
    XHTMLNode parent = new XHTMLNode("1", seDiv, geDiv);
    XHTMLNode oldNode = new XHTMLNode("2", seDiv.appendChild(se.createTextNode("a")), geDiv.appendChild(ge.createTextNode("a")));
    parent.appendChild(oldNode);
    XHTMLNode br = new XHTMLNode("3", se.createElement("br"), ge.createElement("br"));

    // The new node comes first and the node to replace second.
    parent.replaceChildIncludeGEAndSE(br, oldNode);

    assertEquals(List.of(br), parent.getChildren());
    assertSame(parent, br.getParent());
    // The old node is detached, so it no longer points at the parent.
    assertNull(oldNode.getParent());
  }
}
