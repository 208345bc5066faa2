/*
 * Gives a reflection property source an object with three get methods and expects only getColor to
 * become a property, shown as color.
 */
package ch.veltavan.ivy.designer.process.ui.inscription.view.element;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.junit.jupiter.api.Test;

class ReflectionPropertySourceTest
{
  /**
   * getCorner takes a parameter and getNothing returns void, so neither of them may appear.
   */
  public static class Shape
  {
    public String getColor()
    {
      return "red";
    }

    public String getCorner(int index)
    {
      return "corner " + index;
    }

    public void getNothing()
    {
    }
  }

  @Test
  void listsOnlyGettersWithoutParametersThatReturnAValue()
  {
    var source = new ReflectionPropertySource(new Shape());

    List<String> names = Arrays.stream(source.getPropertyDescriptors())
            .map(IPropertyDescriptor::getDisplayName)
            .toList();

    assertEquals(List.of("color"), names);
  }
}
