/*
 * Rewrites the ".authenticationType" aspect of any element from its older text labels to the name
 * of a WsAuth constant. AuthenticationType maps each label to a constant, and unknown or null
 * labels fall back to NONE. Any other aspect passes to the 9.4.0 name style conversion.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.process.model.WebserviceProcess.WsAuth;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * 9.3.1: WsProc Security Parameters
 */
public class FormatConversion_9_3_1_WsProcSecurity extends FormatConversion_9_4_0_NameStyle {

  private enum AuthenticationType {
    NONE_OR_CONTAINER(WsAuth.NONE, "None or Container"),
    HTTP_BASIC(WsAuth.HTTP_BASIC, "HTTP Basic"),
    /**
     * Labels are compared ignoring case. "HTTP_BASIC" matches this constant, not HTTP_BASIC, whose
     * label is "HTTP Basic", so it yields WS_SECURITY.
     */
    WEB_SERVICE_SECURITY(WsAuth.WS_SECURITY, "WebService Security", "HTTP_BASIC", "HTTP_DIGEST");

    private final WsAuth type;
    private final List<String> values;

    AuthenticationType(WsAuth type, String ... values) {
      this.type = type;
      this.values = List.of(values);
    }

    private static AuthenticationType parse(String value) {
      // A null or unmatched value never matches, because equalsIgnoreCase with a null argument is
      // false, so the fallback is NONE_OR_CONTAINER.
      return parseLegacyValue(value)
              .orElse(NONE_OR_CONTAINER);
    }

    private static Optional<AuthenticationType> parseLegacyValue(String value) {
      // No label appears under two constants, so at most one constant can match and findAny is
      // deterministic.
      return Arrays.stream(AuthenticationType.values())
              .filter(type -> type.matches(value))
              .findAny();
    }

    private boolean matches(String value) {
      return values.stream()
              .anyMatch(val -> StringUtils.equalsIgnoreCase(val, value));
    }

  }

  FormatConversion_9_3_1_WsProcSecurity(AbstractFileInParser parser) {
    super(parser);
  }

  @Override
  SpecsCommand textCommandReplacement(ZField field, String aspect, String oldValue) {
    if (".authenticationType".equals(aspect)) {
      AuthenticationType parsed = AuthenticationType.parse(oldValue);
      // The stored value becomes the enum name, for example "WS_SECURITY" for the label
      // "WebService Security".
      return new ZFTextCommand(field, ".authenticationType", parsed.type.name(), getZFacade());
    }

    return super.textCommandReplacement(field, aspect, oldValue);
  }
}
