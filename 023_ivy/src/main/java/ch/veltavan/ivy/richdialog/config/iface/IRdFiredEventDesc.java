/*
 * Event description for fired events, ordered among its own kind, which can report whether it is a
 * broadcast and read or change its broadcast scope.
 */
package ch.veltavan.ivy.richdialog.config.iface;

public interface IRdFiredEventDesc extends IRdEventDesc,
    Comparable<IRdFiredEventDesc>
{
  /**
   * Each scope constant carries a fixed human-readable label, returned by getLabel, which repeats
   * the constant's name followed by a short explanation.
   */
  public static enum BroadcastScope
  {
    APPLICATION("APPLICATION - notify all panels (in the same session)"), CHILDREN(
        "CHILDREN - notify child panels only"), SIBLINGS(
        "SIBLINGS - notify sibling panels and their children"), SYSTEM(
        "SYSTEM - notify all panels in the whole system (across sessions)");

    private String fDisplayName;

    private BroadcastScope(String displayName)
    {
      fDisplayName = displayName;
    }

    public String getLabel()
    {
      return fDisplayName;
    }
  }

  public boolean isBroadcast();

  public BroadcastScope getBroadcastScope();

  public void setBroadcastScope(BroadcastScope scope);
}
