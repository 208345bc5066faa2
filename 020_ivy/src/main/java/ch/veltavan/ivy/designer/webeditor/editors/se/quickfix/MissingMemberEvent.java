package ch.veltavan.ivy.designer.webeditor.editors.se.quickfix;

import java.util.List;

/**
 * Missing member is found in a binding expression
 * 
 */
public class MissingMemberEvent
{
  public enum MissingMemberType
  {
    DataAttribute,
    LogicMethod,
    LogicEvent
  }

  private List<Integer> fOffsets;
  private MissingMemberType fMissingMemberType;
  private String fMemberExpression;

  /**
   * Missing member is found in a binding expression 
   * @param offsets
   * @param missingMemberType
   * @param memberExpression
   */
  public MissingMemberEvent(List<Integer> offsets, MissingMemberType missingMemberType, String memberExpression)
  {
    // Offsets are character positions in the whole document text. The expression has no data. or
    // logic. prefix, and for methods it has no parameters.
    this.fOffsets = offsets;
    this.fMissingMemberType = missingMemberType;
    this.fMemberExpression = memberExpression;
  }

  public List<Integer> getMemberOffsets()
  {
    return fOffsets;
  }

  public MissingMemberType getMissingMemberType()
  {
    return fMissingMemberType;
  }

  public String getMemberExpression()
  {
    return fMemberExpression;
  }

}
