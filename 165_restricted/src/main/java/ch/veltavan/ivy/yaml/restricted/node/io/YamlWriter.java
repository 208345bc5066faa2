/*
 * Serializes a SnakeYAML node tree to UTF-8 YAML text, keeping comments by default, and rewrites a
 * trailing empty map so the text does not end in "{}". serialize(Node) runs serializeInternal into
 * an in-memory buffer and then post-processes the result with noEmptyMaps; the OutputStream and
 * YamlDoc variants build on it. The public opts field is read by both the emitter and noEmptyMaps,
 * so changes to it affect every later call.
 */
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

public class YamlWriter {

  public final DumperOptions opts = new DumperOptions();

  public YamlWriter() {
    opts.setProcessComments(true);
  }

  /**
   * Serialize a YAML node into the output stream.
   *
   * @param document the YAML root document to be serialized
   * @param out the target stream
   * @throws IOException in case of serialization errors
   */
  public void serialize(Node document, OutputStream out) throws IOException {
    API.checkParameterNotNull(out, "out");
    var yaml = serialize(document);
    try (var bis = new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8))) {
      bis.transferTo(out);
    }
  }

  public String serialize(Node document) throws IOException {
    try (var bos = new ByteArrayOutputStream()) {
      serializeInternal(document, new OutputStreamWriter(bos, StandardCharsets.UTF_8));
      var yaml = bos.toString(StandardCharsets.UTF_8);
      return noEmptyMaps(yaml);
    }
  }

  private static final String EMPTY_MAP = "{}";
  private static final String EMPTY_MAP_ASSIGN = ": " + EMPTY_MAP;

  /**
   * With "\n" as the line break, "a: 1\nb: {}\n" becomes "a: 1\nb:\n", and a lone "{}\n" becomes
   * empty. An indented last line such as "  c: {}" is replaced by an empty string rather than
   * rewritten.
   */
  private String noEmptyMaps(String yaml) {
    if (yaml.isBlank()) {
      return yaml;
    }
    var br = opts.getLineBreak().getString();
    if (yaml.endsWith(EMPTY_MAP + br)) {
      if (yaml.endsWith(EMPTY_MAP_ASSIGN + br)) {
        var lines = new LinkedList<>(yaml.lines().toList());
        var last = lines.removeLast();
        var clean = "";
        if (!last.startsWith(" ")) {
          clean = last.replace(EMPTY_MAP_ASSIGN, ":"+br);
        }
        lines.add(clean);
        return lines.stream().collect(Collectors.joining(br));
      }
      // This removes only the trailing "{}" line break, not earlier ones.
      return yaml.substring(0, yaml.length() - (EMPTY_MAP + br).length());
    }
    return yaml;
  }

  private void serializeInternal(Node document, Writer writer) throws IOException {
    Tag rootTag = null;
    // A null root tag means no explicit tag is given for the root. The Serializer needs open,
    // serialize, close in that order and rejects serialize before open or after close.
    var serializer = new Serializer(new Emitter(writer, opts), new Resolver(), opts, rootTag);
    serializer.open();
    serializer.serialize(document);
    serializer.close();
  }

  public String serializeDoc(YamlDoc doc) throws IOException {
    API.checkParameterNotNull(doc, "doc");
    return serialize(doc.root);
  }

}
