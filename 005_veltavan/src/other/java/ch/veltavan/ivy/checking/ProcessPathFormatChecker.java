package ch.veltavan.ivy.checking;

import ch.veltavan.checking.FormatChecker;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 *     Checks if the input string is a valid Ivy Engine process path.
 * <p>
 * The checker can fully identify and check both, namespace and fully qualified paths as to whether they're a valid
 * Ivy Engine process paths or not.
 * </p>
 */
public class ProcessPathFormatChecker extends FormatChecker {

  /**
   * Well-known process group names.
   */
  public final static List<String> PROCESSPATH_GROUPNAME_EXCEPTIONS =
        List.of(
                "Case Maps",
                "Business Processes",
                "Functional Processes",
                "Business Rules Processes",
                "Orchestration Processes",
                "Start Processes");
  private final boolean checkNamespaceOnly;

  /**
   *
   * @param checkNamespaceOnly - Whether to check the namespace only or also the process name.
   */
  public ProcessPathFormatChecker(boolean checkNamespaceOnly) {
    super("Process Path");
    this.checkNamespaceOnly = checkNamespaceOnly;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean testInternal(String input) {
    // The empty string means the root namespace and passes only in namespace mode. In full mode it
    // falls through to the isEmpty check and is rejected. A null input is rejected in both modes.
    if ("".equals(input) && checkNamespaceOnly) {
      return true;
    }
    // StringUtils.split drops empty tokens, so "a//b", "/a" and "a/" would otherwise split into
    // valid segments. They must be rejected here, before splitting.
    if (StringUtils.isEmpty(input)
        || input.startsWith("/")
        || input.endsWith("/")
        || input.contains("//")) {
      return false;
    }

    String[] segments = StringUtils.split(input, '/');
    if (checkNamespaceOnly) {
      return checkNamespace(segments);
    }
    return checkFullyQualified(segments);
  }

  private boolean checkNamespace(String[] segments) {
    return Arrays.stream(segments)
            .allMatch(CommonFormats.PROCESSGROUP_NAME::test);
  }

  private boolean checkFullyQualified(String[] segments) {
      if(segments.length < 1) {
        return false;
      }
      // Every segment except the last is a group name, and the last one is the process name.
      // "Business Processes/Main" splits into namespace ["Business Processes"] and name "Main". A
      // single segment such as "Main" gives an empty namespace, which allMatch accepts.
      String[] namespaceSegments = new String[segments.length - 1];
      System.arraycopy(segments, 0, namespaceSegments, 0, segments.length - 1);
      if(!checkNamespace(namespaceSegments)) {
        return false;
      }
      String name = segments[segments.length - 1];
      return CommonFormats.PROCESS_NAME.test(name);
  }
}
