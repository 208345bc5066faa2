package ch.veltavan.ivy.rest.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A REST client built by RestClient.Builder keeps the features and properties it was built with.
 */
class RestClientTest
{
  @Test
  void builderUsedAgainLeavesTheBuiltClientAsItWas()
  {
    var builder = RestClient.create("crm").uri("http://localhost/api").feature("a.Feature").property("user", "anna");
    var first = builder.toRestClient();

    builder.feature("b.Feature").property("user", "otto").removeFeature("a.Feature");

    assertEquals(List.of("a.Feature"), first.features());
    assertEquals(Map.of("user", "anna"), first.properties());
  }
}
