/*
 * Jackson binding target for product.json: a name, installer entries carrying raw JSON data, and
 * properties used for @key@ substitution.
 */
package ch.veltavan.ivy.designer.market.product;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

public class ProductJson {

  public String name;
  /**
   * Empty by default, so a JSON without an installers field binds to an empty list.
   */
  public List<Installer> installers = List.of();

  public Map<String, String> properties;

  public static class Installer{
    public String id;
    public JsonNode data;
  }
}
