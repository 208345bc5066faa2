/*
 * Helpers the scanner uses to strip quotes from literals and to parse numeric literals into Number
 * objects.
 */
package ch.veltavan.ivy.scripting.internal.language;

import java.math.BigDecimal;
import java.math.BigInteger;

class ScannerUtil
{
	private ScannerUtil()
	{
	}
	
	static String removeQuotes(String value)
	{
		// The check runs only with assertions enabled; otherwise the first and last characters are
		// dropped whatever they are.
		assert (value.charAt(0)=='\''&& value.charAt(value.length()-1)=='\'') : "Illegal date or time literal: " + value; //$NON-NLS-1$
		return value.substring(1, value.length()-1);
	}

	static Number parseInteger(String literal)
	{
		try
		{
			// Tries int, then long, then BigInteger; for example, 3000000000 exceeds the int
			// maximum of 2147483647 and becomes a Long.
			int value = Integer.parseInt(literal);
			return value;
		}
		catch(NumberFormatException ex1)
		{
			try
			{
				return Long.valueOf(literal);
			}
			catch (NumberFormatException ex2)
			{
				return new BigInteger(literal);
			}
		}
	}
	
	static Number parseFloating(String literal)
	{
		try
		{
			// BigDecimal is used only when Double.valueOf rejects the text.
			return Double.valueOf(literal);
		}
		catch(NumberFormatException ex)
		{
			return new BigDecimal(literal);
		}
	}
}
