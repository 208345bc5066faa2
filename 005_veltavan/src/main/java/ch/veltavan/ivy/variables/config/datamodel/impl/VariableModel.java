/*
 * Loads a variables YAML document from a stream or a string, or starts from no root, migrates it
 * to the latest layout and builds a ProjectVarConfig from the migrated document. Password-format
 * values can be encrypted in place as ${decrypt:...} expressions. decryptedContent instead
 * serializes, reparses and decrypts a copy, so the clear text never reaches this instance.
 */
package ch.veltavan.ivy.variables.config.datamodel.impl;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.configuration.resolver.ResolverContext;
import ch.veltavan.ivy.configuration.resolver.impl.ExpressionEvaluator;
import ch.veltavan.ivy.configuration.resolver.impl.PasswordDecryptionResolver;
import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;
import ch.veltavan.ivy.configuration.yaml.historic.YamlMigrator;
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

/**
 * Corresponds to the variables.yaml file
 */
public class VariableModel {

  /**
   * Its only resolver is the password decryption resolver, with an empty resolver context, so it
   * resolves ${decrypt:...} expressions in a value.
   */
  private static final ExpressionEvaluator DECRYPT_EXPRESSION_EVALUATOR =
          new ExpressionEvaluator(new ResolverContext(Map.of()), List.of(new PasswordDecryptionResolver()));

  public static final YamlFile YAML_FILE = YamlFile.CONFIG.addSub("variables.json");
  private final ProjectVarConfig config;
  private final YamlDoc yaml;

  private VariableModel() {
    this(null);
  }

  /**
   * The order matters: the document is migrated before config is built from it, so config always
   * sees the latest layout.
   */
  private VariableModel(Node rootNode) {
    yaml = YamlDoc.forRoot(rootNode, "Variables");
    new YamlMigrator(yaml, YAML_FILE).migrateToLatest();
    config = ProjectVarConfig.forYaml(yaml);
  }

  static VariableModel parse(InputStream in) {
    Node rootNode = new YamlParser().parseDoc(in);
    return new VariableModel(rootNode);
  }

  static VariableModel parse(String content) {
    Node rootNode = new YamlParser().parseDoc2(content);
    return new VariableModel(rootNode);
  }

  static VariableModel empty() {
    return new VariableModel();
  }

  ProjectVarConfig config() {
    return config;
  }

  void write(OutputStream out) throws IOException {
    if (yaml == null) {
      return;
    }

    new YamlWriter().serialize(yaml.root, out);
  }

  /**
   * Only PASSWORD-format values are wrapped, as ${decrypt:<ciphertext>}, which is the form that
   * decrypt(String) resolves back to clear text.
   */
  void encrypt() throws CryptoUtil.EncryptionFailedException {
    for (var var : config.variables()) {
      if (var.getMeta().getType().getFormat() == ConfigValueFormat.PASSWORD) {
        var = var.setValue("${decrypt:"
                + CryptoUtil.encrypt(var.getValue()) + "}");
        config.update(var);
      }
    }
  }

  String decryptedContent() throws IOException {
    var copy = copy();
    copy.decrypt();
    return copy.writeToString();
  }

  /**
   * Only variables whose value changes on resolution are updated; values without a decrypt
   * expression are left untouched.
   */
  private void decrypt() {
    for (var var : config.variables()) {
      var value = var.getValue();
      var clearTextValue = decrypt(value);
      if (!Objects.equals(clearTextValue, value)) {
        var = var.setValue(clearTextValue);
        config.update(var);
      }
    }
  }

  /**
   * The copy is a fresh parse of this model's serialized output, so decrypting it leaves this
   * instance's YAML encrypted; the copy is migrated again on construction.
   */
  private VariableModel copy() throws IOException {
    try (var out = new ByteArrayOutputStream()) {
      write(out);

      var root = new YamlParser().parseDoc2(out.toString(StandardCharsets.UTF_8));
      return new VariableModel(root);
    }
  }

  private static String decrypt(String value) {
    return DECRYPT_EXPRESSION_EVALUATOR.resolve(value)
            .value();
  }

  private String writeToString() throws IOException {
    try (var out = new ByteArrayOutputStream()) {
      write(out);
      return out.toString(StandardCharsets.UTF_8);
    }
  }

}
