/*
 * Converts a property-based value object to JSON and back with JPropertiesValueObject and checks
 * that all inscriptions come back equal.
 */
package ch.veltavan.ivy.process.io.acl.config.value;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.process.model.element.value.PropertyBasedValueObject;

import org.junit.jupiter.api.Test;

class JPropertiesValueObjectTest
{
  @Test
  void keyAndDottedKeyBelowItBothSurviveRoundTrip()
  {
    // The key a holds a value and is also the start of the dotted key a.b, so a reader that splits
    // keys on dots needs a node that holds both a value and a child.
    var vo = new PropertyBasedValueObject("a=x\na.b=y\n");
    var adapter = new JPropertiesValueObject();

    var back = adapter.toValue(adapter.toJson(vo).orElseThrow()).orElseThrow();

    assertEquals(vo.getInscriptions(), back.getInscriptions());
  }
}
