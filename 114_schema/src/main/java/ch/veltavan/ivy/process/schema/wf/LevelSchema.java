/*
 * Task priority levels, each paired with an integer index that intValue returns and valueOf(int)
 * resolves back.
 */
package ch.veltavan.ivy.process.schema.wf;

import java.util.Arrays;

/**
 * The priority levels in which tasks can be executed.
 */
public enum LevelSchema
{
  EXCEPTION(0),
  HIGH(1),
  NORMAL(2),
  LOW(3),
  /**
   * The -1 index means no fixed level; the priority comes from a script instead.
   */
  SCRIPT(-1);

  private final int index;

  private LevelSchema(int index)
  {
    this.index = index;
  }

  public int intValue()
  {
    return this.index;
  }

  /**
   * Linear search over all constants; an unmatched index such as 4 returns null rather than
   * throwing.
   */
  public static LevelSchema valueOf(int index)
  {
    return Arrays.stream(LevelSchema.values())
            .filter(prio -> prio.index == index)
            .findFirst()
            .orElse(null);
  }

}
