/*
 * Serializes a string value cache to yaml text and reads it back. The same values are expected for
 * URIs that differ only in letter case, including /A next to /a/b.
 */
package ch.veltavan.ivy.cm.internal.store.string;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Writes and reads the string store's yaml files. */
class CmsYamlTest
{
  @Test
  void keepsUrisThatDifferOnlyInCase()
  {
    var cache = new StringStoreValueCache(Locale.ROOT, 0);
    cache.setValue("/A", "x");
    cache.setValue("/a/b", "y");
    cache.setValue("/B", "1");
    cache.setValue("/b", "2");

    var content = CmsYaml.Serializer.toContent(cache).getBytes(StandardCharsets.UTF_8);
    var read = CmsYaml.Deserializer.deserialize(new ByteArrayInputStream(content), Locale.ROOT, 0);

    assertEquals(cache.values(), read.values());
  }
}
