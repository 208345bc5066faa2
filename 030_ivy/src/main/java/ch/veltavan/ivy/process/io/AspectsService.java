package ch.veltavan.ivy.process.io;

import ch.veltavan.ivy.components.more.Aspects;

import java.util.List;

/**
 * Static helpers that classify aspect names by the kind of value they hold.
 */
public interface AspectsService {

  /**
   * the aspects that are simple mapping tables
   */
  public static final List<String> MAPPING = List.of(
      // JRest
      Aspects.RestClientCall.BODY_OBJECT_MAPPING,
      Aspects.RestClientCall.BODY_FORM,
      Aspects.RestClientCall.RESPONSE_MAPPING,
      Aspects.RestClientCall.TEMPLATE_PARAMS,
      Aspects.RestClientCall.QUERY_PARAMS,
      Aspects.RestClientCall.PROPERTIES,
      Aspects.RestClientCall.HEADERS,
      // JWebservice
      Aspects.WebServiceClientCall.INPUT_PARAMS,
      Aspects.WebServiceClientCall.PROPERTIES
  );

  /**
   * @param aspect the aspect to check
   *
   * @return true if this aspect is a table structure of columns with name/constant - mapping
   */
  public static boolean isMappingTable(String aspect) {
    // List.of lists throw NullPointerException on contains(null), so a null aspect is not allowed
    // here.
    return MAPPING.contains(aspect);
  }

  public static final List<String> PROPERTY = List.of(
      Aspects.INTERMEDIATE_EVENT_TIMEOUT_CONFIG
  );

  /**
   * Also throws NullPointerException for a null aspect.
   */
  public static boolean isPropertyValued(String aspect) {
    return PROPERTY.contains(aspect);
  }

  /**
   * True only for Aspects.CACHE; a null aspect gives false.
   */
  public static boolean isAnything(String aspect) {
    // is aspect like {anything}
    return Aspects.CACHE.equals(aspect);
  }

}
