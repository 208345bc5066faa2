package ch.veltavan.ivy.yaml.restricted.node.io;

import ch.veltavan.api.API;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.emitter.Emitter;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.resolver.Resolver;
import org.yaml.snakeyaml.serializer.Serializer;

/**
 * Utility class to write Yaml nodes as yaml text.
 */
public class YamlWriter
{
  private static final String EMPTY_MAP = "{}";
  private static final String EMPTY_MAP_ASSIGN = ": " + EMPTY_MAP;
  public final DumperOptions opts;

  public YamlWriter()
  {
    this.opts = new DumperOptions();

    // Without this, the comment lines stored on the nodes would not be written.
    opts.setProcessComments(true);
    // Sequence dashes are indented by 2 under their parent key and count toward the indentation.
    opts.setIndentWithIndicator(true);
    opts.setIndicatorIndent(2);
  }

  /**
   * Writes a Yaml Document Map node to an out stream
   * 
   * @param dataOrRoot to write as yaml to the outputstream
   * @param out to write to
   * @throws IOException if anything could not be provided
   */
  public void serialize(Node dataOrRoot, OutputStream out) throws IOException
  {
    API.checkParameterNotNull(out, "out");

    // The whole text is built in memory before being copied. out is written to but not closed
    // here.
    var yaml = serialize(dataOrRoot);
    try (var bis = new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8)))
    {
      bis.transferTo(out);
    }
  }

  /**
   * Writes a Yaml Document Map node to a string
   * 
   * @param dataOrRoot to write as yaml
   * @throws IOException if anything could not be provided
   */
  public String serialize(Node dataOrRoot) throws IOException
  {
    var yaml = "";
    try (var bos = new ByteArrayOutputStream())
    {
      var writer = new OutputStreamWriter(bos, StandardCharsets.UTF_8);
      serializeInternal(dataOrRoot, writer);
      yaml = bos.toString(StandardCharsets.UTF_8);
    }
    return noEmptyMaps(yaml);
  }

  /**
   * Removes a trailing empty map from the serialized output.
   * <p>
   * snakeYaml serializes an empty map {@code myset:} to {@code myset: {}} which is not human friendly.
   * 
   * @param yaml what we typically get from snakeYaml
   * @return better yaml output
   */
  private String noEmptyMaps(String yaml)
  {
    // Blank output is returned unchanged and is never rewritten.
    if (yaml.isBlank())
    {
      return yaml;
    }
    String br = opts.getLineBreak().getString();
    // Only a "{}" at the very end is handled. Empty maps earlier in the text stay as "{}".
    if (!yaml.endsWith(EMPTY_MAP + br))
    {
      return yaml; // nothing todo
    }
    // Example: "x: 1\nroot: {}\n" becomes "x: 1\nroot:\n". An indented last line such as "  b: {}"
    // is replaced by "", so "a:\n  b: {}\n" becomes "a:\n".
    if (yaml.endsWith(EMPTY_MAP_ASSIGN + br))
    {
      // "an: {}" as last line: rewrite that line
      LinkedList<String> lines = new LinkedList<>(yaml.lines().toList());
      var last = lines.removeLast();
      var clean = "";
      if (!last.startsWith(" "))
      {
        // "root:" remove map: "{}" to "root:"
        clean = last.replace(EMPTY_MAP_ASSIGN, ":" + br);
      }
      lines.add(clean);
      // lines() splits on any line terminator, but the result is joined with the configured break.
      return lines.stream().collect(Collectors.joining(br));
    }
    else
    {
      // simple case of a bare "{}": skip the last empty map
      return yaml.substring(0, yaml.length() - (EMPTY_MAP + br).length());
    }
  }

  private void serializeInternal(Node dumpAble, Writer fileWriter) throws IOException
  {
    // With null, no explicit tag is written for the root node.
    Tag rootTag = null;
    var serializer = new Serializer(new Emitter(fileWriter, opts), new Resolver(), opts, rootTag);
    // SnakeYAML's Serializer requires open before serialize and close afterwards. close ends the
    // stream.
    serializer.open();
    serializer.serialize(dumpAble);
    serializer.close();
  }

  public String serializeDoc(YamlDoc doc) throws IOException
  {
    API.checkParameterNotNull(doc, "doc");
    return serialize(doc.root);
  }
}
