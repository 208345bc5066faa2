// Stand-in for a native Swing web-browser library (outside code that no registry serves); written from the callers in this tree.
package chrriis.dj.nativeswing;

/** An option for the creation of a native component. */
public class NSOption
{
  private final String name;

  public NSOption(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  @Override
  public String toString()
  {
    return name;
  }
}
