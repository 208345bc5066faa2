/*
 * Checks three cases for the Xml script object: cloning an attribute node, building a document
 * from path and value pairs, and Java serialization of an Xml made from empty text.
 */
package ch.veltavan.ivy.scripting.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

/** The Xml script object. */
class XmlTest
{
  @Test
  void cloneOfAnAttributeIsThatAttribute() throws Exception
  {
    // The XPath selects the id attribute itself, not the element that carries it.
    Xml id = new Xml("<order id=\"42\"><item/></order>").getNode("/order/@id");

    // The clone must stay an attribute with value "42" and must be a different DOM node from the
    // original.
    Node cloned = id.clone().getDOMNode();

    assertEquals(Node.ATTRIBUTE_NODE, cloned.getNodeType());
    assertEquals("42", cloned.getNodeValue());
    assertNotSame(id.getDOMNode(), cloned);
  }

  @Test
  void eachArgumentPathStartsAtTheRoot() throws Exception
  {
    // Each path is taken from the root element order, so both customer steps lead to the same
    // customer element, which then holds city.
    Xml order = new Xml("order", new Object[][] {{"customer/name", "Kim"}, {"customer/city", "Bern"}});

    assertEquals("Bern", order.getString("/order/customer/city"));
  }

  @Test
  void anXmlMadeFromBlankTextIsReadBackFromJavaSerialization() throws Exception
  {
    var bytes = new ByteArrayOutputStream();
    try (var out = new ObjectOutputStream(bytes))
    {
      out.writeObject(new Xml(""));
    }
    try (var in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
    {
      // Empty text written out must read back as an Xml whose toString is empty.
      assertEquals("", in.readObject().toString());
    }
  }
}
