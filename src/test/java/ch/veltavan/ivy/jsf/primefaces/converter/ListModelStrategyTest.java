/*
 * Gives a UIInput a two-element list as its value and expects ListModelStrategy to reject the
 * submitted index "2" with a ConverterException.
 */
package ch.veltavan.ivy.jsf.primefaces.converter;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import javax.faces.component.UIInput;
import javax.faces.convert.ConverterException;

import org.junit.jupiter.api.Test;

class ListModelStrategyTest
{
  @Test
  void indexBeyondListIsConversionError()
  {
    var component = new UIInput();
    component.setValue(List.of("a", "b"));

    // A list of two has the indexes 0 and 1, so "2" is one past the end; no FacesContext is
    // passed.
    assertThrows(ConverterException.class, () -> new ListModelStrategy().getAsObject(null, component, "2"));
  }
}
