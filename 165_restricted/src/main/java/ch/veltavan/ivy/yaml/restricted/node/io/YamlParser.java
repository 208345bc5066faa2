/*
 * Turns YAML from a UTF-8 byte stream or a string into a SnakeYAML node tree for the first
 * document. A flag decides whether comments are kept: createParser passes it to the low-level
 * parser, and parseDoc(InputStream) wraps that parser in a Composer. parseDoc2 and the static
 * parseDoc(String) encode a string as UTF-8 and go through the stream path.
 */
package ch.veltavan.ivy.yaml.restricted.node.io;

import ch.veltavan.api.API;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.composer.Composer;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.parser.Parser;
import org.yaml.snakeyaml.parser.ParserImpl;
import org.yaml.snakeyaml.reader.StreamReader;
import org.yaml.snakeyaml.resolver.Resolver;

public class YamlParser {

  private boolean emitComments = true;

  /**
   * @param doEmit flag if the parser should emit-comments or skip-comments.
   * @return self for fluent expression
   */
  public YamlParser emitComments(boolean doEmit) {
    emitComments = doEmit;
    return this;
  }

  private Parser createParser(InputStream is) {
    var options = new LoaderOptions();
    options.setProcessComments(emitComments);

    var streamReader =
        new StreamReader(new InputStreamReader(is, StandardCharsets.UTF_8));
    return new ParserImpl(streamReader, options);
  }

  public Node parseDoc(InputStream is) {
    var docCompose = new Composer(createParser(is), new Resolver(), new LoaderOptions());
    // checkNode is false when the input holds no document, so null is returned; only the first
    // document is composed and later ones are ignored.
    if (docCompose.checkNode()) {
      return docCompose.getNode();
    }
    return null;
  }

  public Node parseDoc2(String yaml) {
    API.checkParameterNotNull(yaml, "yaml");
    try (var is = new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8))) {
      return parseDoc(is);
    }
    catch (IOException ex) {
      // The IOException can only come from closing the in-memory stream.
      throw new RuntimeException("Failed to parse yaml: "+yaml, ex);
    }
  }

  /**
   * Uses a fresh instance, so comments are always kept here.
   */
  public static Node parseDoc(String yaml) {
    return new YamlParser().parseDoc2(yaml);
  }

}
