package ch.veltavan.ivy.dialog.execution.jsf.controller.converter;

import java.util.Locale;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.NumberConverter;

/**
 * Specialized converter that can handle java.lang.Number values.
 * If the current component is an Primefaces Input Number element, the locale is set to {@link #PRIMEFACE_LOCALE}
 * 
 */
public class JavaNumberConverter extends NumberConverter {
  private static final Locale PRIMEFACE_LOCALE = Locale.ENGLISH;

  @Override
  public Object getAsObject(FacesContext facesContext, UIComponent uiComponent, String value) {
    if (isPrimefaceComponent(uiComponent)) {
      // The locale stays set on this converter instance after the call; nothing resets it for
      // later components.
      setLocale(PRIMEFACE_LOCALE);
    }
    return super.getAsObject(facesContext, uiComponent, value);
  }

  @Override
  public String getAsString(FacesContext facesContext, UIComponent uiComponent, Object value) {
    if (isPrimefaceComponent(uiComponent)) {
      setLocale(PRIMEFACE_LOCALE);
    }
    return super.getAsString(facesContext, uiComponent, value);
  }

  private boolean isPrimefaceComponent(UIComponent uiComponent) {
    // Matching on the class-name prefix avoids a compile-time dependency on PrimeFaces and also
    // matches classes whose names extend this prefix.
    return uiComponent.getClass().getName().startsWith("org.primefaces.component.inputnumber.InputNumber");
  }

}
