/*
 * Adds an editable start index to the database step info, passing true to DbInfo so its
 * ActionInfoDb is built in extended mode; every other setting comes from DbInfo.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperDbStep;
import ch.veltavan.ivy.datawrapper.IDbExtendedInfo;

/**
 * Zugriff auf Instanzdaten des DataWrappers eines Db Steps
 */
public class DbExtendedInfo
        extends DbInfo
        implements IDbExtendedInfo
{
  public DbExtendedInfo(DataWrapperDbStep dw)
  {
    super(dw, true);
  }

  @Override
  public String getStartIndex()
  {
    return getText(Aspects.START_IDX, "0");
  }

  @Override
  public void setStartIndex(String startIndex)
  {
    // Trimming comes first, so a null argument throws NullPointerException and "  " becomes "0",
    // the getter's fallback.
    startIndex = startIndex.trim();
    if (startIndex.length() == 0)
    {
      startIndex = "0";
    }
    setText(Aspects.START_IDX, startIndex);
  }

  @Override
  public boolean representsAspect(String aspect)
  {
    // Claims START_IDX in addition to every aspect DbInfo claims.
    if (!Aspects.START_IDX.equals(aspect) && !super.representsAspect(aspect))
    {
      return false;
    }
    return true;
  }
}
