package ch.veltavan.ivy.scripting.language.impl;

import java.math.BigDecimal;
import java.math.BigInteger;

class ScannerUtil
{
  private ScannerUtil()
  {
    // do not instantiate
  }
  
  /**
   * Drops the first and last character without checking them, so the value needs at least two
   * characters. For example "'ab'" becomes "ab".
   */
  static String removeQuotes(String value)
  {
    return value.substring(1, value.length() - 1);
  }

  /**
   * Picks the smallest type that fits: "2147483648" becomes a Long, and "9223372036854775808"
   * becomes a BigInteger.
   */
  static Number parseInteger(String literal)
  { 
    try
    {
      return Integer.parseInt(literal);
    }
    catch (NumberFormatException ex1)
    {
      // too large for an int, try long
    }
    try
    {
      return Long.valueOf(literal);
    }
    catch (NumberFormatException ex2)
    {
      // too large for a long, use BigInteger
    }
    return new BigInteger(literal);
  }
  
  static Number parseFloating(String literal)
  {
    try
    {
      return Double.valueOf(literal);
    }
    catch (NumberFormatException ex)
    {
      return new BigDecimal(literal);
    }
  }
}
