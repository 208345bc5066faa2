/*
 * Undirected link between two paths: equals and hashCode treat (a, b) and (b, a) as the same
 * connection, and a link from a path to itself is allowed.
 */
package ch.veltavan.ivy.components;

import java.util.List;

public class ZConnection
{ 
  private final ZPath aPath;
  private final ZPath bPath;
  
  public ZConnection(ZPath pathA, ZPath pathB)
  {
    this.aPath = pathA;
    this.bPath = pathB;
  }
  
  @Override
  public String toString()
  {
    return aPath.toString()+ "-" + bPath.toString();
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof ZConnection))
    {
      return false;
    }
    ZConnection c = (ZConnection)o;
    // Compares in both orders, so the connection A-B equals the connection B-A.
    if ( (this.aPath.equals(c.aPath) && this.bPath.equals(c.bPath))
      ||
         (this.aPath.equals(c.bPath) && this.bPath.equals(c.aPath))
       )
    {
      return true;
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    // XOR is symmetric, so swapped connections hash alike as equals requires; a connection from a
    // path to itself hashes to 0.
    return aPath.hashCode() ^ bPath.hashCode();
  }

  public List<ZPath> paths()
  {
    // A connection from a path to itself lists that path once.
    if (!aPath.equals(bPath))
    {
      return List.of(aPath, bPath);
    }
    return List.of(aPath);
  }
  
  public final ZPath oppositePath(ZPath path)
  {
    // Returns null when the path is neither end; when both ends are the same path, that path is
    // returned.
    return path.equals(aPath) ?
           bPath :
           path.equals(bPath) ? aPath : null;
  }
  
  public final boolean contains(ZField field)
  {
    if (aPath.contains(field) || bPath.contains(field))
    {
      return true;
    }
    return false;
  }
  
  public final ZPath pathA()
  {
    return aPath;
  }
  
  public final ZPath pathB()
  {
    return bPath;
  }
}
