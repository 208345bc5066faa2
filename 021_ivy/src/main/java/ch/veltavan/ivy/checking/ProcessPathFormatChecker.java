/*
 * Validates slash-separated process paths in one of two modes fixed at construction. In namespace
 * mode every segment must be a valid process group name. In fully qualified mode the last segment
 * must be a valid process name and the segments before it must be valid group names. testInternal
 * rejects malformed slashes before splitting, then hands the segments to the mode's check.
 */
package ch.veltavan.ivy.checking;

import ch.veltavan.checking.FormatChecker;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ProcessPathFormatChecker extends FormatChecker
{
  public static final List<String> PROCESSPATH_GROUPNAME_EXCEPTIONS = List.of("Case Maps", "Business Processes",
          "Functional Processes", "Business Rules Processes", "Orchestration Processes", "Start Processes");
  private boolean fCheckNamespaceOnly;

  public ProcessPathFormatChecker(boolean checkNamespaceOnly)
  {
    super("Process Path");
    this.fCheckNamespaceOnly = checkNamespaceOnly;
  }

  @Override
  protected boolean testInternal(String processPath)
  {
    // An empty path stands for the root namespace, so it passes only in namespace-only mode. A
    // null path skips this branch and fails the isEmpty test below.
    if ("".equals(processPath) && fCheckNamespaceOnly)
    {
      return true;
    }
    // These tests matter because StringUtils.split drops empty segments. Without them "a//b" would
    // split to [a, b] and pass.
    if (StringUtils.isEmpty(processPath) || processPath.startsWith("/") || processPath.endsWith("/") ||
            processPath.contains("//"))
    {
      return false;
    }
    String[] pathSegments = StringUtils.split(processPath, '/');
    if (fCheckNamespaceOnly)
    {
      return checkNamespace(pathSegments);
    }
    else
    {
      return checkFullyQualified(pathSegments);
    }
  }

  private boolean checkNamespace(String[] pathSegments)
  {
    return Arrays.stream(pathSegments).allMatch(CommonFormats.PROCESSGROUP_NAME::test);
  }

  private boolean checkFullyQualified(String[] pathSegments)
  {
    if (pathSegments.length < 1)
    {
      return false;
    }
    // The group segments are all but the last one. For "A/B/Start" the groups are [A, B] and the
    // process is "Start". A single segment "Start" gives an empty group array, which allMatch
    // accepts.
    String[] groupPathSegments = new String[pathSegments.length - 1];
    System.arraycopy(pathSegments, 0, groupPathSegments, 0, pathSegments.length - 1);
    if (!checkNamespace(groupPathSegments))
    {
      return false;
    }
    String processName = pathSegments[pathSegments.length - 1];
    return CommonFormats.PROCESS_NAME.test(processName);
  }

}
