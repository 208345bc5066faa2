/*
 * Checks that an exception thrown by one any-change callback does not stop the later callbacks of
 * the same listener. The listener for key Mail gets a throwing callback first and a flag-setting
 * one second. notifyChanged then receives an old and a new configuration that differ in Mail.Host,
 * and the flag must end up set.
 */
package ch.veltavan.ivy.configuration.internal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.configuration.internal.source.PropertiesFilePropertySource;
import ch.veltavan.ivy.configuration.meta.ConfigurationMetadata;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The listeners bound to one configuration key are told about a change of the configuration. */
class ConfigListenerTest
{
  @Test
  void failingAnyChangeCallbackDoesNotStopTheOthers(@TempDir Path tmp) throws Exception
  {
    var listener = new ConfigListener("Mail");
    var notified = new AtomicBoolean();
    listener.toAnyChange(() -> { throw new IllegalStateException("callback fails"); });
    listener.toAnyChange(() -> notified.set(true));

    listener.notifyChanged(config(tmp, "old", "Mail.Host=a"), config(tmp, "new", "Mail.Host=b"));
    assertTrue(notified.get());
  }

  /**
   * Builds a configuration backed by a single properties file written into the temporary
   * directory. name serves as both the file name and the source name.
   */
  private static DefaultAwareConfiguration config(Path dir, String name, String content) throws Exception
  {
    Path file = Files.writeString(dir.resolve(name + ".properties"), content);
    var context = ConfigurationContext.create().source(new PropertiesFilePropertySource("", file, false, name)).build();
    return new DefaultAwareConfiguration(new ConfigurationMetadata(), context);
  }
}
