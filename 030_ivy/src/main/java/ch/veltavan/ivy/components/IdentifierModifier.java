/*
 * Turns any string into an endless series of candidate identifiers: each character that is not a
 * letter or digit becomes an underscore, and each nextElement appends the next counter value.
 */
package ch.veltavan.ivy.components;

import java.util.Enumeration;

public class IdentifierModifier implements Enumeration<String>
{
  private String initial;
  private int attempt = 0;
  private final static String MODIFICATION = "_";
  
  public IdentifierModifier(String original)
  {
    StringBuilder clearName = new StringBuilder(original.length());
    for (int i=0; i<original.length(); i++)
    {
      char origChar = original.charAt(i);
      if (Character.isLetterOrDigit(origChar)) 
      {
        clearName.append(origChar);
      }
      else
      {
        clearName.append(MODIFICATION);
      }
    }
    initial = clearName.toString();
    // Without this, an empty input would yield bare numbers such as "0"; for example "a-b" yields
    // "a_b0", then "a_b1".
    if (initial.length()==0) initial = "unk";
  }

  @Override
  public String toString()
  {
    return "IdentifierModifier("+initial+attempt+")";
  }
  
  @Override
  public String nextElement()
  {
    // Post-increment, so the first call returns suffix 0.
    return initial + attempt++;
  }

  @Override
  public boolean hasMoreElements()
  {
    if (attempt<Integer.MAX_VALUE) return true;
    return false;
  }

}
