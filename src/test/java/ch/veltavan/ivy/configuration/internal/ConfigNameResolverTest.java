package ch.veltavan.ivy.configuration.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Names of the tree level above a sub key. */
class ConfigNameResolverTest
{
  @Test
  void keyThatOnlyEndsWithTheSubKeyTextGivesNoName()
  {
    var keys = Set.of("main.Url", "mainUrl", "Url");
    assertEquals(List.of("main"), new ConfigNameResolver(keys, new String[] {"Url"}).resolve());
  }
}
