package ch.veltavan.ivy.project.conversion.v114005;

/**
 * Holds the text and kind of one scanned token; it is not modified after construction.
 */
public class CommandToken {
  
  public enum Type {
    ARGUMENT,
    KEYWORD,
    COMMENT
  }
  
  private final String value;

  private final Type type;

  /**
   * Package-private, so only scanner code in this package creates tokens.
   */
  CommandToken(String _value, Type _type)
  {
    value = _value;
    type = _type;
  }
  
  /**
   * Tells if this token is a keyword.
   */
  public boolean isKeyword()
  {
    if(type == Type.KEYWORD)
      return true;
    return false;
  }

  /**
   * Tells if this token is an argument.
   */
  public boolean isArgument()
  {
    if(type == Type.ARGUMENT)
      return true;
    return false;
  }

  /**
   * Tells if this token is a comment.
   */
  public boolean isComment()
  {
    if(type == Type.COMMENT)
      return true;
    return false;
  }
  
  /**
   * @returns the value of the token
   */
  public String getValue()
  {
    return value;
  }
  
  /**
   * @see Object#equals(Object)
   */
  @SuppressWarnings("boxing")
  @Override
  public boolean equals(Object anotherToken)
  {
    if ((anotherToken == null) || (getClass() != anotherToken.getClass()))
      return false;

    // Two tokens are equal only if both value and type match. value is assumed non-null here.
    if (value.equals(((CommandToken) anotherToken).value) && (type == ((CommandToken) anotherToken).type))
      return true;
    return false;
  }

  @Override
  public int hashCode()
  {
    return value.hashCode() ^ type.hashCode();
  }

  /**
   * @see Object#toString()
   */
  @Override
  public String toString()
  {
    return "CommandToken(" + type + ": " + value + ')';
  }
}
