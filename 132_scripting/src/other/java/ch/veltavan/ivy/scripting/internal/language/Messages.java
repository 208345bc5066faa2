/*
 * Holds the localized scanner and parser message texts as public static string fields. When the
 * class is first loaded, Eclipse NLS fills each field from the bundle named below by matching
 * field names to keys. Renaming a field therefore requires renaming its key in the bundle too.
 */
package ch.veltavan.ivy.scripting.internal.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "ch.veltavan.ivy.scripting.internal.language.messages"; //$NON-NLS-1$

	public static String Scanner_Illegal_String_Constant;
	public static String Scanner_Illegal_Character;
	public static String Scanner_Illegal_Time_Constant;
	public static String Parser_Unexpected_Symbol;
	public static String Parser_Unrecovered_Syntax_Error;
	public static String Parser_Unexpected_Symbol_With_Value;
	public static String Scanner_String_Constant;
	public static String Scanner_Duration_Constant;
	public static String Scanner_DateTime_Constant;
	public static String Scanner_Date_Constant;
	public static String Scanner_Time_Constant;
	public static String Scanner_Number_Constant;
	public static String Scanner_Identifier;
	public static String Scanner_Hash_Identifier;
	public static String Parser_Syntax_Error;
	public static String Scanner_End_Of_File;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * No instances; the class only carries static fields.
	 */
	private Messages() {}
}
