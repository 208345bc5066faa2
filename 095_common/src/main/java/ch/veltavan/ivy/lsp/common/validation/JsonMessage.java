/*
 * Wraps an IvyValidationMessage so a JsonPath can be stored on it as a dotted string attribute and
 * later read back as a parsed JsonPath.
 */
package ch.veltavan.ivy.lsp.common.validation;

import ch.veltavan.api.API;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;

import java.util.Optional;
import java.util.function.Predicate;

public class JsonMessage
{
  private final IvyValidationMessage msg;

  public JsonMessage(IvyValidationMessage msg)
  {
    this.msg = msg;
  }

  public void setPath(JsonPath path)
  {
    API.checkParameterNotNull(path, "path");
    msg.setAttribute(Attr.PATH, path.rawJsonPath());
  }

  /**
   * Returns null, not an empty path, when the attribute is missing or blank; otherwise the stored
   * text is split on dots again.
   */
  public JsonPath getPath()
  {
    String pathRaw = (String) msg.getAttribute(Attr.PATH);
    return Optional.ofNullable(pathRaw)
            .filter(Predicate.not(String::isBlank))
            .map(JsonPath::qualified)
            .orElse(null);
  }

  public static interface Attr
  {
    String PATH = "json";
  }
}
