package ch.veltavan.ivy.jsf.primefaces.converter;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

/**
 * This converter is used by certain list-based components (e.g. pickList or orderList) to connect the selectable
 * items within the frontend to value objects of the managed bean that declares the corresponding data model.
 * 
 * This allows object selection without having primitive value unique identifier within the data model.
 * Furthermore the managed bean can control whether an item is selectable and/or reorderable by its value object.
 */
public class IvyListItemConverter implements Converter
{
  public static final String CONVERTER_ID = "ivy.ListItem";

  @Override
  public Object getAsObject(FacesContext context, UIComponent component, String stringValue) throws ConverterException
  {
    // The strategy is looked up again on each call. The strings are positions in the current
    // lists, so the model must hold the same items at submit as at render.
    IvyListItemConverterStrategy strategy = IvyListItemConverterFactory.getStrategyInstanceFor(context, component);
    return strategy.getAsObject(context, component, stringValue);
  }

  @Override
  public String getAsString(FacesContext context, UIComponent component, Object item) throws ConverterException
  {
    IvyListItemConverterStrategy strategy = IvyListItemConverterFactory.getStrategyInstanceFor(context, component);
    return strategy.getAsString(context, component, item);
  }
}
