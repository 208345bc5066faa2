/*
 * Picks the converter strategy for a component by asking each registered strategy, in the order
 * added, whether it can convert it; the first match wins, and none throws a ConverterException.
 */
package ch.veltavan.ivy.jsf.primefaces.converter;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

class IvyListItemConverterFactory
{

  private static List<IvyListItemConverterStrategy> strategies = new ArrayList<IvyListItemConverterStrategy>();
  static
  {
    // Child select items are tried before the component's own model, so a component with such
    // children uses them even if its value is a list model.
    strategies.add(new ChildComponentModelStrategy());
    strategies.add(new ListModelStrategy());
    strategies.add(new DualListModelStrategy());
  }

  static IvyListItemConverterStrategy getStrategyInstanceFor(FacesContext context, UIComponent component)
  {
    for (IvyListItemConverterStrategy strategy : strategies)
    {
      if (strategy.canConvert(context, component))
      {
        return strategy;
      }
    }
    throw new ConverterException("No suitable converter strategy found for component" + component.getId() + ".");
  }

}
