package ch.veltavan.ivy.java.restricted;

import ch.veltavan.ivy.Advisor;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides additional details for each classpath container. <br>
 * Only update the information for the IVY_CONTAINER.<br>
 * Do not add new classpath containers!
 */
public final class ClasspathContainerDescription
{
  /**
   * Filled only in the static block below and not modified afterwards.
   */
  private static final Map<String, String> DESCRIPTIONS = new HashMap<>();

  // Classpath container descriptions
  static
  {
    // The product name is read once at class initialization; later changes to it do not show in
    // these texts.
    var productName = Advisor.instance().getProductName();
    
    DESCRIPTIONS.put("WS_PROCESS_CONTAINER", 
            "Legacy compatible CXF libraries. Only required for legacy projects that accidentially used them.");
    
    DESCRIPTIONS.put("IVY_CONTAINER", 
            productName + " Libraries contains all libraries necessary to build a " + productName + " project");
    
    DESCRIPTIONS.put("RULE_ENGINE_CONTAINER",
            "Drools JARs from the " + productName + " Rules Plugin. Only required to run JUnit Tests against the rules.");
  }

  private ClasspathContainerDescription()
  {
  }

  public static String get(String containerName)
  {
    // Unknown container names return null, not an empty text.
    if (DESCRIPTIONS.containsKey(containerName))
    {
      return DESCRIPTIONS.get(containerName);
    }
    return null;
  }
}
