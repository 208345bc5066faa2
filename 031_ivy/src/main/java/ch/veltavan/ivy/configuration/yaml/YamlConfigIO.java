/*
 * Maps one YAML file on disk to a YamlDoc scoped to rootKey. read parses the file, or gives an
 * empty document when the file does not exist. write stores the document's root, or deletes the
 * file when the document is null or empty under rootKey. modify chains read, the caller's changes
 * and write, so edits start from the current file content.
 */
package ch.veltavan.ivy.configuration.yaml;

import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlParser;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlWriter;
import ch.veltavan.log.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.yaml.snakeyaml.nodes.Node;

public class YamlConfigIO implements YamlIO
{
  private static final Logger LOGGER = Logger.getLogger(YamlConfigIO.class);
  private final Path yaml;
  private final String rootKey;

  public YamlConfigIO(Path yaml, String root)
  {
    this.yaml = yaml;
    this.rootKey = root;
  }

  @Override
  public YamlDoc read()
  {
    // A missing file is not an error: callers get an empty document for rootKey, so a later write
    // can create the file.
    if (!Files.exists(yaml))
    {
      return YamlDoc.forRoot(null, rootKey);
    }
    try (InputStream input = new FileInputStream(yaml.toFile()))
    {
      YamlParser parser = new YamlParser();
      Node root = parser.parseDoc(input);
      LOGGER.debug(() -> "read "+yamlContentDebug());
      if (root == null)
      {
        return YamlDoc.forRoot(null, rootKey);
      }
      return YamlDoc.forRoot(root, rootKey);
    }
    catch (IOException ex)
    {
      throw new IllegalArgumentException("Failed to read YAML of "+yaml+" for key "+rootKey, ex);
    }
  }

  @Override
  public void write(YamlDoc doc)
  {
    try
    {
      if (doc == null || doc.isEmpty(rootKey))
      {
        Files.deleteIfExists(yaml);
        return;
      }
      if (!Files.exists(yaml))
      {
        // Parent directories are created only when the file is absent, since an existing file
        // implies they already exist.
        Files.createDirectories(yaml.getParent());
      }
      try (OutputStream output = new FileOutputStream(yaml.toFile()))
      {
        new YamlWriter().serialize(doc.root, output);
      }
    }
    catch (IOException ex)
    {
      throw new IllegalArgumentException("Failed to write YAML of "+yaml+" for key "+rootKey, ex);
    }
    LOGGER.debug(() -> "write "+yamlContentDebug());
  }

  @Override
  public void modify(Consumer<YamlDoc> modifier)
  {
    // modify has no locking, so concurrent modify calls on the same path can overwrite each
    // other's changes.
    YamlDoc doc = read();
    modifier.accept(doc);
    write(doc);
  }

  private String yamlContentDebug()
  {
    try
    {
      return "yaml: >>>\n"+Files.readString(yaml)+"<<<\n";
    }
    catch (IOException ex)
    {
      return null;
    }
  }
}
