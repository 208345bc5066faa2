/*
 * Splits a slash-separated process name into a simple name and a folder path, both trimmed, and
 * joins them again on demand. The constructor rejects a file suffix and a path without a name.
 */
package ch.veltavan.ivy.process.model.value;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ProcessName
{
  public static final ProcessName EMPTY = new ProcessName("", "");
  private static final char PATH_SEPARATOR_CHAR = '/';
  public static final String PATH_SEPARATOR = String.valueOf(PATH_SEPARATOR_CHAR);

  private final String simpleName;
  private final String path;

  /**
   * For example, "a/b/Main" gives simple name Main and path a/b. Without a slash, or when only
   * blank text follows the last one, the whole input becomes the simple name; null yields an empty
   * name.
   */
  public static ProcessName fromQualifiedName(String nameAndPath)
  {
    String simpleName = StringUtils.substringAfterLast(nameAndPath, PATH_SEPARATOR);
    if (StringUtils.isBlank(simpleName))
    {
      return new ProcessName(nameAndPath, "");
    }
    else
    {
      String path = StringUtils.substringBeforeLast(nameAndPath, PATH_SEPARATOR);
      return new ProcessName(simpleName, path);
    }
  }

  public ProcessName(String simpleName, String path)
  {
    simpleName = StringUtils.trimToEmpty(simpleName);
    path = StringUtils.trimToEmpty(path);

    // Checked after trimming and case-insensitively, so " Main.P.JSON " is rejected too.
    if (Strings.CI.endsWith(simpleName, "p.json"))
    {
      throw new IllegalArgumentException("The process name must not contain any file suffix.");
    }
    // A simple name with an empty path is allowed; only a path without a simple name is refused.
    if (!path.isEmpty() && simpleName.isEmpty())
    {
      throw new IllegalArgumentException("The parameter simpleName must be defined when the parameter path is defined.");
    }
    this.simpleName = simpleName;
    this.path = path;
  }

  public boolean isEmpty()
  {
    return simpleName.isEmpty();
  }

  public String getSimpleName()
  {
    return simpleName;
  }

  public String getName()
  {
    // An empty path yields just the simple name; otherwise the result is path, '/', then the name.
    StringBuilder fqName = new StringBuilder();
    if (StringUtils.isNotEmpty(path))
    {
      fqName.append(path).append(PATH_SEPARATOR_CHAR);
    }
    fqName.append(simpleName);
    return fqName.toString();
  }

  public String getPath()
  {
    return path;
  }

  @Override
  public String toString()
  {
    if (isEmpty())
    {
      return "<Empty Process Name>";
    }
    return getName();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }

    if (getClass() != obj.getClass())
    {
      return false;
    }

    ProcessName otherName = (ProcessName) obj;

    // Compares the trimmed fields, so names built with surrounding spaces equal their trimmed
    // forms.
    return new EqualsBuilder()
            .append(simpleName, otherName.simpleName)
            .append(path, otherName.path)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(simpleName)
            .append(path)
            .toHashCode();
  }

}
