/*
 * Routes YAML reads and writes to the file of the top config source for the key's first segment,
 * which is resolved once in the constructor. After every write or modify, it asks the provider to
 * reload so the change shows through the configuration.
 */
package ch.veltavan.ivy.configuration.yaml;

import ch.veltavan.ivy.configuration.restricted.IConfigSourceProvider;
import ch.veltavan.ivy.configuration.yaml.impl.YamlConfigIO;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.function.Consumer;

/**
 * Delegate reads writes to proper config source
 */
public class IConfigurationIO implements YamlIO {

  private final IConfigSourceProvider conf;
  private final YamlConfigIO io;

  public IConfigurationIO(IConfigSourceProvider conf, NodeKey key) {
    this.conf = conf;
    this.io = new YamlConfigIO(conf.topSource(key.first()).file());
  }

  @Override
  public YamlDoc read() {
    return io.read();
  }

  @Override
  public void write(YamlDoc doc) {
    io.write(doc);

    // The reload runs only after the write returns; if the write throws, no reload happens.
    conf.reload();
  }

  @Override
  public void modify(Consumer<YamlDoc> modifier) {
    io.modify(modifier);

    conf.reload();
  }

}
