/*
 * Collects the validator names that XML comments switch off, either for a whole document or for
 * the single element right after a comment. The file scope reads only comments among the
 * document's top-level nodes. The line scope reads the nearest preceding sibling of an element.
 * Both scopes parse names the same way, and the prefix test ignores case and surrounding
 * whitespace while the names keep their case.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.validator;

import ch.veltavan.ivy.dialog.jsf.config.xml.XmlComment;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlDocument;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlNode;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlText;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DisabledValidatorCollector {

  public static final String PREFIX_GLOBAL = "disable validator:";
  public static final String PREFIX_LINE = "disable validator next-line:";

  public static Set<String> collectFile(XmlDocument document) {
    return document.roots().stream()
            .filter(XmlComment.class::isInstance)
            .map(XmlComment.class::cast)
            .map(XmlComment::content)
            .filter(DisabledValidatorCollector::isIgnoreFile)
            .flatMap(DisabledValidatorCollector::getDisabledValidators)
            .collect(Collectors.toSet());
  }

  public static Set<String> collectLine(XmlElement element) {
    // Whitespace-only text between the comment and the element is skipped; with no preceding
    // sibling the node is null and an empty set results.
    XmlNode previousNode = previousRelevantSibling(element.previousSibling());
    if (previousNode instanceof XmlComment comment
            && isIgnoreNextLine(comment.content())) {
      return getDisabledValidators(comment.content()).collect(Collectors.toSet());
    }
    return Set.of();
  }

  private static XmlNode previousRelevantSibling(XmlNode node) {
    XmlNode previousNode = node;
    while(previousNode instanceof XmlText text
            && text.content().isBlank()) {
      previousNode = previousNode.previousSibling();
    }
    return previousNode;
  }
  
  private static boolean isIgnoreFile(String comment) {
    return comment.trim().toLowerCase().startsWith(PREFIX_GLOBAL);
  }
  
  private static boolean isIgnoreNextLine(String comment) {
    return comment.trim().toLowerCase().startsWith(PREFIX_LINE);
  }

  private static Stream<String> getDisabledValidators(String comment) {
    // Only the colon that ends the prefix is allowed, so any further colon makes the comment
    // disable nothing. Example: " disable validator: id-validator, namespace-validator" splits
    // into " id-validator, namespace-validator", whose split below yields a leading empty string
    // plus the two names, and the blank filter drops the empty string.
    var segments = comment.split(":");
    if (segments.length != 2) {
      return Stream.of();
    }
    var validators = segments[1].split("(,\\s*)|\\s+");
    return Arrays.stream(validators).filter(v -> !v.isBlank());
  }
}
