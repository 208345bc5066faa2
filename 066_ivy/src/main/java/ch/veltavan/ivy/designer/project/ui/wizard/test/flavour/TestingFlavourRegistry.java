/*
 * Creates one instance of each of the three flavours, in fixed order, through its no-argument
 * constructor.
 */
package ch.veltavan.ivy.designer.project.ui.wizard.test.flavour;

import java.util.List;

public class TestingFlavourRegistry
{
  public static TestingFlavour[] getFlavours()
  {
    var types = List.of(IvyTestFlavour.class, IvyProcessTestFlavour.class, IvyWebTestFlavour.class);
    return types.stream().map(TestingFlavourRegistry::create).toArray(TestingFlavour[]::new);
  }

  private static <T extends TestingFlavour> T create(Class<T> clz)
  {
    try
    {
      var constructor = clz.getDeclaredConstructor();
      return constructor.newInstance();
    }
    catch (Exception ex)
    {
      // A flavour that cannot be instantiated becomes a null array entry rather than an exception.
      return null;
    }
  }
}
