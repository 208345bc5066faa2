/*
 * Form component that embeds a composite dialog. It holds the dialog name, the start method and
 * one expression per start parameter, and adds these three to the inherited equality.
 */
package ch.veltavan.ivy.dialog.form.component;

import ch.veltavan.ivy.dialog.form.FormExpression;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Embeds a composite dialog by its name, started through one of its start methods with parameter
 * expressions keyed by parameter name.
 */
public class Composite extends ComponentImpl {

  private String name = "";
  private String startMethod = "";
  /**
   * LinkedHashMap keeps the parameters in insertion order, but map equality ignores that order.
   */
  private Map<String, FormExpression> parameters = new LinkedHashMap<>();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getStartMethod() {
    return startMethod;
  }

  public void setStartMethod(String startMethod) {
    this.startMethod = startMethod;
  }

  public Map<String, FormExpression> getParameters() {
    return parameters;
  }

  public void setParameters(Map<String, FormExpression> parameters) {
    // Replaces the map itself rather than copying its entries, so later changes to the given map
    // show here.
    this.parameters = parameters;
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + Objects.hash(name, startMethod, parameters);
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj))
      return false;
    // The cast is safe: super.equals already returned false unless obj has this exact class.
    Composite other = (Composite) obj;
    return Objects.equals(name, other.name) && Objects.equals(startMethod, other.startMethod)
            && Objects.equals(parameters, other.parameters);
  }
}
