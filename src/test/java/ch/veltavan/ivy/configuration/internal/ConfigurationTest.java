/*
 * Checks that Configuration.set has no effect when there is no writable source. With empty source
 * lists, a value set for Mail.Host cannot be read back afterwards.
 */
package ch.veltavan.ivy.configuration.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.configuration.meta.ConfigurationMetadata;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The merged configuration of an engine or application. */
class ConfigurationTest
{
  @Test
  void setWithoutWritableSourceDoesNothing(@TempDir Path tmp)
  {
    var config = new Configuration("test", new ConfigChangeLogger(tmp.resolve("cache.properties")), List.of(), "IVY_TEST_",
            new ConfigurationMetadata(), tmp.resolve("secrets"), List.of(), null);
    try
    {
      config.set("Mail.Host", "mail.example");
      assertEquals(Optional.empty(), config.get("Mail.Host"));
    }
    finally
    {
      // stop runs in finally, so the configuration is stopped even when the assertion fails.
      config.stop();
    }
  }
}
