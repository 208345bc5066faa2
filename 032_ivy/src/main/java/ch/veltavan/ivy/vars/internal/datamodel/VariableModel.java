/*
 * Keeps a project variables file as a YAML document together with a ProjectVarConfig view built
 * over that same document. Parsing a stream or string, or starting empty, wraps the root under
 * "Variables", migrates it to the latest format and only then builds the config. encrypt rewrites
 * password-format values in place into "${decrypt:...}" expressions. decryptedContent serializes a
 * copy, resolves those expressions in the copy and returns its text, so this model keeps its
 * encrypted values.
 */
package ch.veltavan.ivy.vars.internal.datamodel;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.resolver.ResolverContext;
import ch.veltavan.ivy.configuration.resolver.impl.ExpressionEvaluator;
import ch.veltavan.ivy.configuration.resolver.impl.PasswordDecryptionResolver;
import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;
import ch.veltavan.ivy.configuration.yaml.historic.YamlMigrator;
import ch.veltavan.ivy.vars.restricted.ProjectVar;
import ch.veltavan.ivy.vars.restricted.ProjectVarConfig;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlParser;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlWriter;
import ch.veltavan.util.crypto.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.nodes.Node;

class VariableModel
{
  /**
   * Built with an empty resolver context and a list holding just the password decryption resolver,
   * so resolving a value expands decrypt expressions and nothing else.
   */
  private static final ExpressionEvaluator DECRYPT_EXPRESSION_EVALUATOR = new ExpressionEvaluator(
          new ResolverContext(Map.of()),
          List.of(new PasswordDecryptionResolver()));

  static final YamlFile YAML_FILE = YamlFile.APP.addSub("variables.json");

  private final ProjectVarConfig config;

  private final YamlDoc yaml;

  private VariableModel()
  {
    this(null);
  }

  private VariableModel(Node rootNode)
  {
    this.yaml = YamlDoc.forRoot(rootNode, "Variables");
    // Migration must run before ProjectVarConfig.forYaml so the config reads the latest structure
    // rather than an older layout.
    new YamlMigrator(yaml, YAML_FILE).migrateToLatest();
    this.config = ProjectVarConfig.forYaml(yaml);
  }

  static VariableModel parse(InputStream in)
  {
    Node rootNode = new YamlParser().parseDoc(in);
    return new VariableModel(rootNode);
  }

  static VariableModel parse(String content)
  {
    var rootNode = new YamlParser().parseDoc2(content);
    return new VariableModel(rootNode);
  }

  static VariableModel empty()
  {
    return new VariableModel();
  }

  ProjectVarConfig config()
  {
    return config;
  }

  void write(OutputStream out) throws IOException
  {
    // With no document there is nothing to serialize, so the stream is left untouched.
    if (yaml == null)
    {
      return;
    }
    new YamlWriter().serialize(yaml.root, out);
  }

  void encrypt() throws CryptoUtil.EncryptionFailedException
  {
    for (ProjectVar variable : config.variables())
    {
      if (variable.getMeta().getType().getFormat() == ConfigValueFormat.PASSWORD)
      {
        // Wrapping the cipher text in a decrypt expression lets the shared evaluator turn it back
        // into clear text in decryptedContent.
        variable = variable.setValue("${decrypt:" + CryptoUtil.encrypt(variable.getValue()) + "}");
        config.update(variable);
      }
    }
  }

  String decryptedContent() throws IOException
  {
    // The copy is made by writing and re-parsing, so decrypting it changes a separate document and
    // this model stays encrypted.
    var copy = copy();
    copy.decrypt();
    return copy.writeToString();
  }

  private void decrypt()
  {
    for (ProjectVar variable : config.variables())
    {
      var value = variable.getValue();
      var clearTextValue = decrypt(value);
      // Only values that resolution actually changed are written back; plain values keep their
      // original node.
      if (!Objects.equals(clearTextValue, value))
      {
        variable = variable.setValue(clearTextValue);
        config.update(variable);
      }
    }
  }

  private VariableModel copy() throws IOException
  {
    try (var out = new ByteArrayOutputStream())
    {
      write(out);
      var root = new YamlParser().parseDoc2(out.toString(StandardCharsets.UTF_8));
      return new VariableModel(root);
    }
  }

  private static String decrypt(String value)
  {
    return DECRYPT_EXPRESSION_EVALUATOR.resolve(value).value();
  }

  private String writeToString() throws IOException
  {
    try (var out = new ByteArrayOutputStream())
    {
      write(out);
      return out.toString(StandardCharsets.UTF_8);
    }
  }
}
