package ch.veltavan.ivy.request.restricted;

import java.util.Map;

/**
 * Util class for special handling of request parameters.
 */
public class TomcatMigrationUtil
{
  private TomcatMigrationUtil()
  {
    //hide
  }

  @SuppressWarnings("unchecked")
  public static Map<String, Object> convertFromStringArrayToObject(Map<String, String[]> parameters)
  {
    // Casts the same map object instead of copying it: the values remain String[] and changes show
    // through both references.
    return (Map<String, Object>) (Map<?, ?>) parameters;
  }
}
