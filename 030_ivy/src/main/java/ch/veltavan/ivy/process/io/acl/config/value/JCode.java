package ch.veltavan.ivy.process.io.acl.config.value;

import ch.veltavan.ivy.process.io.acl.config.serializer.util.JMultiText;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Optional;

/**
 * Blank code writes nothing. Other code has tabs replaced and is split into lines by JMultiText.
 */
public class JCode implements JsonValueObjectAdapter<String> {

  @Override
  public Optional<JsonNode> toJson(String codeBlock) {
    return Optional.ofNullable(codeBlock)
            .filter(code -> !code.isBlank())
            .map(JCode::tabToSpaces)
            .flatMap(new JMultiText()::toJson);
  }

  /**
   * Replaces every tabulator by two blanks.
   *
   * @param text some code scripte
   * @return the same code without tabulators
   */
  public static String tabToSpaces(String text) {
    // The regex "\t" matches a literal tab. Tabs replaced here are not restored when reading.
    return text.replaceAll("\t", "  ");
  }

  @Override
  public Optional<String> toValue(JsonNode jCode) {
    return Optional.ofNullable(jCode)
            .flatMap(code -> new JMultiText().toValue(code));
  }

}
