/*
 * Process name made of a simple name and an optional slash-separated path, both trimmed, with
 * equality and hash code based on the two. The constructor requires that a path never appears
 * without a simple name, and that the simple name does not end in "p.json". fromQualifiedName
 * splits a full name into these two fields at the last slash.
 */
package ch.veltavan.ivy.process.model.value;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ProcessName
{

  public static final ProcessName EMPTY = new ProcessName("", "");
  private static final char PATH_SEPARATOR_CHAR = '/';

  public static final String PATH_SEPARATOR = String.valueOf(PATH_SEPARATOR_CHAR);
  private String simpleName;
  private String path;

  /**
   * Splits a qualified name at its last path separator into path and simple name.
   */
  public static ProcessName fromQualifiedName(String fullName)
  {
    // Without a separator, substringAfterLast returns "", so "Main" gives simple name "Main" with
    // no path. "a/b/Main" gives "Main" and path "a/b". A trailing slash keeps the whole string as
    // the simple name, and null ends up as the empty name.
    String simpleName = StringUtils.substringAfterLast(fullName, PATH_SEPARATOR);
    if (StringUtils.isBlank(simpleName))
    {
      return new ProcessName(fullName, "");
    }
    String path = StringUtils.substringBeforeLast(fullName, PATH_SEPARATOR);
    return new ProcessName(simpleName, path);
  }

  public ProcessName(String simpleName, String path)
  {
    // trimToEmpty turns null into "", so neither field is ever null.
    simpleName = StringUtils.trimToEmpty(simpleName);
    path = StringUtils.trimToEmpty(path);
    // The check ignores case, so "Main.P.JSON" is rejected as well.
    if (StringUtils.endsWithIgnoreCase(simpleName, "p.json"))
    {
      throw new IllegalArgumentException( "The process name must not contain any file suffix.");
    }
    // A path on its own is refused, but an empty path with an empty simple name is allowed, as
    // used by EMPTY.
    if (!path.isEmpty() && simpleName.isEmpty())
    {
      throw new IllegalArgumentException( "The parameter simpleName must be defined when the parameter path is defined.");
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
    // The path is followed by one slash, then the simple name, e.g. "a/b" and "Main" give
    // "a/b/Main"; an empty path gives just "Main".
    StringBuilder fqName = new StringBuilder();
    if (StringUtils.isNotEmpty(path))
    {
      fqName.append(path).append('/');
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
    final ProcessName otherName = (ProcessName) obj;
    return new EqualsBuilder()
        .append(this.simpleName, otherName.simpleName)
        .append(this.path, otherName.path)
        .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(this.simpleName).append(this.path).toHashCode();
  }

}
