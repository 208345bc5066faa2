package ch.veltavan.ivy.components.more;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.IProcess;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IPath;

/**
 * Helpers that turn a node into a field-identifier path joined by SEPARATOR and resolve such a
 * path back to a node.
 */
public final class PathUtil
{
  public static final char SEPARATOR = '-';

  /**
   * @return string path representation, e.g. "NP1-NP2"
   */
  public static String getPathString(ZObject node)
  {
    // The walk goes from the node up to the root, so identifiers are added at the front to end up
    // in root-first order.
    LinkedList<String> path = new LinkedList<String>();
    while (true)
    {
      ZObject supernode = node.getSupernodeOrNull();
      // A node without a supernode ends the walk, so a root node yields an empty path "".
      if (supernode == null)
      {
        break;
      }
      ZField field = node.getField();
      // If any node on the way up has a field without owner or module, the whole result is "",
      // never a partial path.
      if (field == null ||
          field.getOwner() == null ||
          field.getOwner().getModule() == null)
      {
        return "";
      }
      String id = field.getFieldIdentifier();
      path.addFirst(id);
      node = supernode;
    }
    return asString(path, SEPARATOR);
  }

  /**
   * @param relativePath the relative path property of the node to find
   * @return node at the given <code>relativePath</code> or null if such a node doesn't exist
   */
  public static ZObject findNodeInProcess(ZObject processRoot, String relativePath)
  {
    return findNodeRelative(processRoot, relativePath);
  }

  /**
   * @return node at the given <code>relativePath</code> below the root of the process, or null
   */
  public static ZObject findNodeInProcess(IProcess process, String relativePath)
  {
    return findNodeInProcess(process.getModRootZObject(), relativePath);
  }

  /**
   * @param relativePath path from <code>zObj</code> separated by {@link #SEPARATOR}, e.g. "NP3-NP1"
   * @return node in <code>zObj</code>'s subnodes at <code>relativePath</code> or null if
   * such a node couldn't be found
   */
  public static ZObject findNodeRelative(ZObject zObj, String relativePath)
  {
    try
    {
      // StringTokenizer treats consecutive separators as one and yields no empty tokens, so
      // "NP1--NP2" resolves like "NP1-NP2". A path with no tokens returns zObj itself.
      StringTokenizer st = new StringTokenizer(relativePath, String.valueOf(SEPARATOR));
      while (st.hasMoreTokens())
      {
        String id = st.nextToken();
        ZClass zClass = zObj.getZClass();
        ZField zField = zClass.getModule().getField(zClass, id);
        if (zField == null)
        {
          return null;
        }
        zObj = zObj.findSubnode(zField);
      }
      return zObj;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * @return the call-by-name path of a process below the processes folder, e.g. "a/Foo" for
   *         "processes/a/Foo.p.json"; null for any other location
   */
  public static String getProcessPath(IProcess process)
  {
    IPath processPath = process.getStorage().getProjectRelativePath();
    if ("processes".equalsIgnoreCase(processPath.segment(0)))
    {
      String path = processPath.removeFirstSegments(1).toPortableString();
      if (path.endsWith(IProcess.PROCESSFILE_EXTENSION))
      {
        return path.substring(0, path.length() - IProcess.PROCESSFILE_EXTENSION.length());
      }
    }
    return null;
  }

  private static String asString(List<String> path, char separator)
  {
    // The first element goes in without a separator. For example, ["NP1", "NP2"] becomes
    // "NP1-NP2".
    if (path.isEmpty())
    {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    Iterator<String> iter = path.iterator();
    builder.append(iter.next());
    while (iter.hasNext())
    {
      builder.append(separator);
      String id = iter.next();
      builder.append(id);
    }
    return builder.toString();
  }

}
