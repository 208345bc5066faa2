package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.util.HelperStringArray;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Collects the separate aspects of web service elements into one serialized
 * configuration, which is written as bean configuration when the conversion finishes.
 */
public class FormatConversion_1_4 extends FormatConversion_1_5 {

	/**
	 * One holder per web service element field. It gathers the sub-field values as string
	 * properties so that finish() can write them as a single bean configuration. Properties
	 * rejects null keys and values, so each setter throws NullPointerException on a null argument.
	 */
	private static class WSElementConfigurationHolder {

		private final static String KEY_AXIS_OPERATION_PROPERTIES = "KEY_AXIS_OPERATION_PROPERTIES";
		private final static String KEY_AXIS_PORTNAME = "KEY_AXIS_PORTNAME";
		private final static String KEY_HELPERCLASSFILENAME = "KEY_HELPERCLASSFILENAME";
		private final static String KEY_HELPERCLASSNAME = "KEY_HELPERCLASSNAME";
		private final static String KEY_INTERFACECLASSFILENAME = "KEY_INTERFACECLASSFILENAME";
		private final static String KEY_INTERFACECLASSNAME = "KEY_INTERFACECLASSNAME";
		private final static String KEY_MAPFILENAME = "KEY_MAPFILENAME";
		private final static String KEY_OPERATION = "KEY_OPERATION";
		private final static String KEY_PARAMETERLIST = "KEY_PARAMETERLIST";
		private final static String KEY_PARAMETERTYPESLIST = "KEY_PARAMETERTYPESLIST";
		private final static String KEY_PROXYHOSTNAME = "KEY_PROXYHOSTNAME";
		private final static String KEY_PROXYPORT = "KEY_PROXYPORT";
		private final static String KEY_USEPROXYSERVER = "KEY_USEPROXYSERVER";
		private final static String KEY_WEBSERVICEDESCRIPTION = "KEY_WEBSERVICEDESCRIPTION";
		private final static String KEY_WEBSERVICENAME = "KEY_WEBSERVICENAME";
		private final static String KEY_WSDLURL = "KEY_WSDLURL";
		//////////////////////////////////////////////
		// the properties which are saved through the serialization

		private final Properties props = new Properties();

		/**
		 * Clears the internal properties.
		 * <br>
		 */
		public WSElementConfigurationHolder() {
			props.clear();
		}

		/**
		 * Returns the operations stored for the given port.
		 */
		public synchronized String[] getAxisOperationsForPort(String portName) {

			if (portName == null) {
				return new String[0];
			}

			// The stored value is itself a serialized Properties object. It maps a port name to a
			// literal sequence of operation names.
			String serializedOpsProperty = props.getProperty(KEY_AXIS_OPERATION_PROPERTIES, "");

			// buildPropertiesObject returns null when loading fails.
			Properties ops = buildPropertiesObject(serializedOpsProperty);
			String opsArray = ops.getProperty(portName);

			if (opsArray == null) {
				return new String[0];
			}
			// Throws IllegalArgumentException if the stored sequence is not well formed.
			return literalSequence2StringArray(opsArray);
		}

		public String getAxisPortName() {
			// Defaults to "" when no port has been stored, so the operation lookup then uses the
			// key "".
			return props.getProperty(KEY_AXIS_PORTNAME, "");
		}

		/**
		 * Returns a serialized properties object.
		 * @return a serialized properties object
		 */
		public String getConfiguration() {
			return serializePropertyObject(props, "Settings for the WS Element");
		}

		public void setGlueHelperClassFileName(String classFileName) {
			props.setProperty(KEY_HELPERCLASSFILENAME, classFileName);
		}

		public void setGlueHelperClassName(String className) {
			props.setProperty(KEY_HELPERCLASSNAME, className);
		}

		public void setGlueInterfaceClassFileName(String classFileName) {
			props.setProperty(KEY_INTERFACECLASSFILENAME, classFileName);
		}

		public void setGlueInterfaceClassName(String className) {
			props.setProperty(KEY_INTERFACECLASSNAME, className);
		}

		public void setGlueMapFileName(String mapFileName) {
			props.setProperty(KEY_MAPFILENAME, mapFileName);
		}

		public void setGlueParameterTypesList(String[] typesList) {
			String serializedArray = stringArray2LiteralSequence(typesList);
			props.setProperty(KEY_PARAMETERTYPESLIST, serializedArray);
		}

		public void setGlueParameters(String[] parameters) {
			String serializedArray = stringArray2LiteralSequence(parameters);
			props.setProperty(KEY_PARAMETERLIST, serializedArray);
		}

		public void setOperation(String operation) {
			if (operation == null) {
				return;
			}
			// An operation is kept when no operations are listed for the current port or when it
			// is listed. Otherwise any operation stored earlier is removed.
			String[] knownOperations = getAxisOperationsForPort(getAxisPortName());
			if (knownOperations.length == 0 || ArrayUtils.contains(knownOperations, operation)) {
				props.setProperty(KEY_OPERATION, operation);
			} else { // operation is unknown
				props.remove(KEY_OPERATION);
			}
		}

		public void setProxyHostName(String proxyHostName) {
			props.setProperty(KEY_PROXYHOSTNAME, proxyHostName);
		}

		public void setProxyPort(String proxyPort) {
			props.setProperty(KEY_PROXYPORT, proxyPort);
		}

		public void setUseProxyServer(String useProxy) {
			// The assertion is checked only when assertions are enabled. Otherwise any value,
			// including null, reaches setProperty.
			assert "true".equals(useProxy) || "false".equals(useProxy) || "".equals(useProxy) : useProxy + " is an illegal value for useProxy";
			props.setProperty(KEY_USEPROXYSERVER, useProxy);
		}

		public void setWebServiceDescription(String description) {
			props.setProperty(KEY_WEBSERVICEDESCRIPTION, description);
		}

		public void setWebServiceName(String serviceName) {
			props.setProperty(KEY_WEBSERVICENAME, serviceName);
		}

		public void setWsdlUrl(String wsdlUrlString) {
			props.setProperty(KEY_WSDLURL, wsdlUrlString);
		}

		/**
		 * Builds a Properties-Object from a serialized Properties-Object in a String.
		 * A null string is treated as empty.
		 * @return a Properties-Object, or null if loading fails
		 */
		private static Properties buildPropertiesObject(String serializedProperty)
		{
			// A null input is loaded as an empty Properties object, so a missing value gives no
			// entries.
			if (serializedProperty == null) {
				serializedProperty = "";
			}
			try
			{
				ByteArrayInputStream inputStream = new ByteArrayInputStream(serializedProperty.getBytes());
				Properties p = new Properties();
				p.load(inputStream);
				return p;
			}
			catch (Exception ex)
			{
				return null;
			}
		}
	}

	/**
	 * takes strings and mixes them into one string. every string is quoted with ".
	 * the quoted strings are separated by commas.
	 * @param strings String array to be mixed up
	 * @return the serialized string array
	 */
	static String stringArray2LiteralSequence(String[] strings)
	{
		// Example: {"a", "b\"c"} gives "a","b""c". An empty array gives "", and a null array
		// throws NullPointerException.
		StringBuilder sb = new StringBuilder();
		stringArray2LiteralSequence(strings, sb);
		return sb.toString();
	}

	/**
	 * takes strings and mixes them into one string. every string is quoted with ".
	 * @param strings String array to be mixed up
	 * @param sb the builder the result is appended to
	 */
	private static void stringArray2LiteralSequence(String[] strings, StringBuilder sb)
	{
		boolean first = true;
		// The separator is a bare comma with no spaces. literalSequence2StringList also accepts
		// whitespace around it.
		for (String string : strings) {
			if (first) {
				first = false;
			} else {
				sb.append(',');
			}
			string2Literal(string, sb);
		}
	}

	/**
	 * Appends the string quoted with ", doubling every contained ".
	 */
	private static void string2Literal(String string, StringBuilder sb)
	{
		sb.append('"');
		// Example: ab"c becomes "ab""c". StringUtils.replace returns null for a null string, and
		// the builder then appends "null".
		sb.append(StringUtils.replace(string, "\"", "\"\""));
		sb.append('"');
	}

	private static String string2Literal(String string)
	{
		StringBuilder sb = new StringBuilder();
		string2Literal(string, sb);
		return sb.toString();
	}

	private static void literal2String(String literal, StringBuilder sb) throws IllegalArgumentException
	{
		try
		{
			// A literal needs at least two characters. "" and a single quote fail on charAt or
			// substring, and that failure is turned into the exception below.
			if (literal.charAt(0) == '"' && literal.charAt(literal.length() - 1) == '"')
			{
				undoubleChar(literal.substring(1, literal.length() - 1), '"', sb);
				return;
			}
		}
		catch (Throwable t)
		{
			/* do nothing */
		}
		// Reached for every failure, including a null literal and unpaired inner quotes from
		// undoubleChar. The original cause is dropped.
		throw new IllegalArgumentException(literal + " is not a well formed string-literal");
	}

	private static String literal2String(String literal)
	{
		StringBuilder sb = new StringBuilder();
		literal2String(literal, sb);
		return sb.toString();
	}

	/**
	 * Replaces every pair of the given char by a single one and appends the result.
	 * @param string the String to be unquoted
	 * @param ch the doubled char
	 * @param sb the builder the result is appended to
	 * @exception IllegalArgumentException if an occurrence of the char is not paired
	 */
	private static void undoubleChar(String string, char ch, StringBuilder sb)
	{
		int index1;                               // to find the resp. occurrences of '"'
		int index0 = 0;                           // the start index of the substring after the last occurrence of the duplicate double '"'

		index1 = string.indexOf(ch);
		while (index1 >= 0)
		{
			// A quote at the end of the string, or one not followed by a second quote, is
			// unpaired.
			if (string.length() == index1 + 1 || string.charAt(index1 + 1) != ch)
				throw new IllegalArgumentException("'" + ch + "' is not paired in " + string);

			sb.append(string.substring(index0, index1));
			// Starting just after the first quote of the pair keeps the second quote for the next
			// append.
			index0 = index1 + 1;
			// The search resumes after the pair, so x""""y gives x""y.
			index1 = string.indexOf(ch, index1 + 2);
		}
		sb.append(string.substring(index0));
	}

	/**
	 * @return an array of Strings
	 * @param sequence the quoted sequence of strings
	 */
	public static String[] literalSequence2StringArray(String sequence)
	{
		List<String> vec = literalSequence2StringList(sequence);
		return vec.toArray(i -> new String[i]);
	}

	/**
	 * @return a List of String objects with the contents of the quoted strings.
	 * @param sequence comma separated sequence of quoted strings. A doubled quote stands for one quote.
	 */
	public static List<String> literalSequence2StringList(String sequence)
	{
		try
		{
			// A null sequence fails here and is reported through the catch below. A blank sequence
			// gives an empty list.
			sequence = sequence.trim();

			// check that the last symbol is a double quote, if not throw an exception
			if ((sequence.length() > 0) && (sequence.charAt(sequence.length() - 1) != '"'))
			{
				throw new IllegalArgumentException();
			}
			List<String> result = new ArrayList<String>();
			literalSequence2StringList(sequence, result);
			return result;
		}
		catch (Exception ex)
		{
			// Every failure, including StringIndexOutOfBoundsException from the parser, is
			// reported as IllegalArgumentException with the trimmed sequence.
			throw new IllegalArgumentException(sequence + " is not a wellformed sequence of string literals");
		}
	}

	/**
	 * Recursively takes the quoted sequence of string literals, unquotes them and adds them to the list.
	 * @param sequence the quoted sequence of strings
	 * @param values   the list to which the unquoted strings are added.
	 * @exception IllegalArgumentException if the sequence is not well formed
	 */
	private static void literalSequence2StringList(String sequence, List<String> values)
	{
		// Each element uses one level of recursion, so the stack depth grows with the number of
		// elements.
		sequence = sequence.trim();
		if (sequence.length() == 0)
		{
			return;                                   // end of the sequence
		}

		// otherwise, since the sequence is non-empty, it must start with " and end with "...
		if (sequence.charAt(0) != '"')
		{
			throw new IllegalArgumentException();     // Not a quoted string sequence
		}

		StringBuilder sb = new StringBuilder();
		int index0 = 1;
		// The start index of the substring after the last occurrence of the duplicate double '"'
		int index1;
		// Index of the next occurrences of '"'
		index1 = sequence.indexOf('"', 1);          // Since the index of the 0 was checked, we load the next

		while (true)
		{
			// Appends the text up to the quote. After a doubled quote, index0 points at its second
			// quote, so that quote is included.
			sb.append(sequence.substring(index0, index1));

			index0 = index1 + 1;
			// The quote just read was the closing one and also the last character of the sequence.
			if (index0 == sequence.length())          // index0 points directly after the last symbol
			{
				values.add(sb.toString());            // the end of the string
				return;
			}

			// A quote not followed by another quote closes the literal, and the rest must start
			// with a comma. Example: "a""b","c" gives a"b and c.
			if (sequence.charAt(index0) != '"')
			{
				values.add(sb.toString());            // end of the string; the next one will follow
				literalSequence2StringList(removeSeparator(sequence.substring(index0)), values);
				return;
			}

			// Doubled quote: the search continues behind both quotes.
			index1 = sequence.indexOf('"', index1 + 2);
		}
	}

	/**
	 * Removes the leading comma separator and surrounding whitespace.
	 * @param sequence string with separator at beginning
	 * @return string without separator at beginning
	 * @exception IllegalArgumentException if the first non-blank char is not a comma
	 */
	private static String removeSeparator(String sequence)
	{
		sequence = sequence.trim();
		// Literals separated only by whitespace, as in "a" "b", are rejected here.
		if (sequence.charAt(0) != ',')
		{
			throw new IllegalArgumentException();
		}
		sequence = sequence.substring(1);
		return sequence.trim();
	}

	/**
	 * Stores the given property object by using the store method. The thereby generated
	 * comment in the stream can also be omitted.
	 * @param p the property object which is serialized
	 * @return a serialized properties object
	 */
	public static String serializePropertyObject(Properties p, boolean omitCommetaryLines)
	{
		// Properties.store always writes a comment line with the current date, so the output
		// differs between calls unless comment lines are removed.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try
		{
			p.store(outputStream, "");
			String strProps = outputStream.toString();
			if (omitCommetaryLines)
			{
				strProps = removeCommentaryLines(strProps);
			}
			return strProps;
		}
		catch (Exception ex)
		{
			// The assertion fires only when assertions are enabled. Otherwise "" is returned
			// without notice.
			assert false : "Could not serialize properties object. " + p;
			return "";
		}
	}

	/**
	 * Stores the given property object by using the store method.
	 * @param p the property object which is serialized
	 * @return a serialized properties object
	 */
	static String serializePropertyObject(Properties p, String title)
	{
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try
		{
			if (title == null)
			{
				title = "";
			}
			// A null title is replaced by "", which still writes a comment line.
			p.store(outputStream, title);
			String strProps = outputStream.toString();
			return strProps;
		}
		catch (Exception ex)
		{
			assert false : "Could not serialize properties object.";
			return "";
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Removes all commentary lines (the ones which start with a '#') from the text and
	 * returns the text without those lines.<br>
	 * @param text the text which contains commentary lines
	 * @return the text without commentary lines
	 */
	public static String removeCommentaryLines(String text)
	{
		// Null or blank text is returned unchanged after the assertion check.
		if (text == null || text.trim().length() == 0)
		{
			assert false : "The text is either null or empty.";
			return text;
		}

		String result = "";
		BufferedReader reader = new BufferedReader(new StringReader(text));

		try
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Only lines with '#' in the first column are dropped. Lines starting with '!' or
				// with leading blanks are kept.
				if (!line.startsWith("#"))
				{
					// Line endings become \n. Example: "#c\na=1\r\nb=2\n" gives "a=1\nb=2".
					result = result + line + "\n";
				}
			}

			// Removes only the one newline added after the last kept line.
			if (result.endsWith("\n"))
			{
				result = result.substring(0, result.length() - 1);
			}

			return result;
		}
		catch (IOException e)
		{
			assert false : "Unexpected exception occured.";
			return text;
		}
	}

	
	/**
	 * Compared by identity with a field's ZClass in textCommandReplacement.
	 */
	private final ZClass wsElementZClass;
	
	//-----------------------------------------------------------------------------

	/**
	 * A helper data structure. It is the only one which stores all the pieces of information
	 * of a service element.
	 */
	private final HashMap<ZField, WSElementConfigurationHolder> wsElementConfigurationHolders = new HashMap<ZField, WSElementConfigurationHolder>();

	//-----------------------------------------------------------------------------

	public FormatConversion_1_4(AbstractFileInParser parser)
	{
		// Superclass constructors run before wsElementZClass is assigned.
		super(parser);
		// init the ZClass
		wsElementZClass = ClassFinderAssistant.getInstance().wsElementZClass;
	}

	//-----------------------------------------------------------------------------
	
	@Override
	void finish()
	{
		// HashMap order is unspecified, so the bean configuration commands run in no fixed field
		// order.
		Iterator<ZField> zFields = wsElementConfigurationHolders.keySet().iterator();
		while (zFields.hasNext())
		{
			ZField field = zFields.next();
			WSElementConfigurationHolder wsech = wsElementConfigurationHolders.get(field);
			// The serialized properties are stored as one quoted literal, with their quotes
			// doubled.
			String config = string2Literal(wsech.getConfiguration());
			new ZFTextCommand(field, Aspects.BEAN_CONFIG, config, getZFacade()).execute();
		}
		// Superclass finishing runs only after all bean configurations have been written.
		super.finish();
	}

	//-----------------------------------------------------------------------------

	@Override
	SpecsCommand textCommandReplacement(ZField field, String subFieldId, String oldText)
	{
		// Every sub-field value handled here is only collected. It is written to the field later,
		// in finish().
		if (field.getZClass() == wsElementZClass)
		{
			if ("wsdlUrl".equals(subFieldId))
			{
				// unquote throws IllegalArgumentException when the old text is not a quoted
				// literal.
				this.getWsCh(field).setWsdlUrl(unquote(oldText));
			}
			else if ("wsOperation".equals(subFieldId))
			{
				this.getWsCh(field).setOperation(unquote(oldText));
			}
			else if ("wsServiceName".equals(subFieldId))
			{
				this.getWsCh(field).setWebServiceName(unquote(oldText));
			}
			else if ("wsServiceDescription".equals(subFieldId))
			{
				this.getWsCh(field).setWebServiceDescription(unquote(oldText));
			}
			else if ("wsInterfaceClassName".equals(subFieldId))
			{
				this.getWsCh(field).setGlueInterfaceClassName(unquote(oldText));
			}
			else if ("wsInterfaceClassFileName".equals(subFieldId))
			{
				this.getWsCh(field).setGlueInterfaceClassFileName(unquote(oldText));
			}
			else if ("wsHelperClassName".equals(subFieldId))
			{
				String helperClassName = unquote(oldText);
				this.getWsCh(field).setGlueHelperClassName(helperClassName);
				// derive also the map filename
				String mapFileName = helperClassName.substring(0, helperClassName.length() - 6);
				mapFileName = mapFileName.replace('.', File.separatorChar) + ".map";
				this.getWsCh(field).setGlueMapFileName(mapFileName);
			}
			else if ("wsHelperClassFileName".equals(subFieldId))
			{
				this.getWsCh(field).setGlueHelperClassFileName(unquote(oldText));
			}
			else if ("wsProxyActivated".equals(subFieldId))
			{
				this.getWsCh(field).setUseProxyServer(unquote(oldText));
			}
			else if ("wsProxyPort".equals(subFieldId))
			{
				this.getWsCh(field).setProxyPort(unquote(oldText));
			}
			else if ("wsProxyHost".equals(subFieldId))
			{
				this.getWsCh(field).setProxyHostName(unquote(oldText));
			}
			else if ("wsParameterList".equals(subFieldId))
			{
				// The parameter lists are not unquoted. They are split by string2Row and stored
				// again as a literal sequence.
				String[] list = HelperStringArray.string2Row(oldText);
				this.getWsCh(field).setGlueParameters(list);
			}
			else if ("wsParameterTypesList".equals(subFieldId))
			{
				String[] list = HelperStringArray.string2Row(oldText);
				this.getWsCh(field).setGlueParameterTypesList(list);
			}
			/* if one of the following fields is found, the command is ignored */
			else if ("wsClassesDir".equals(subFieldId))
			{
				// These sub-fields are dropped and create no holder entry.
				return SpecsNopCommand.SINGLETON;
			}
			else if ("wsParameterListCsl".equals(subFieldId))
			{
				return SpecsNopCommand.SINGLETON;
			}
			else if ("wsParameterTypesListCsl".equals(subFieldId))
			{
				return SpecsNopCommand.SINGLETON;
			}
			else
			{
				// Sub-fields of this class not listed above are left to the superclass
				// conversions.
				return super.textCommandReplacement(field, subFieldId, oldText);
			}
			// A handled aspect produces no command of its own.
			return SpecsNopCommand.SINGLETON;
		}
		else
		{
			return super.textCommandReplacement(field, subFieldId, oldText);
		}
	}

	//-----------------------------------------------------------------------------

	private WSElementConfigurationHolder getWsCh(ZField zField)
	{
		// A holder is created lazily on first use. Only fields with at least one collected aspect
		// get a bean configuration in finish().
		WSElementConfigurationHolder wsCH = wsElementConfigurationHolders.get(zField);
		if (wsCH == null)
		{
			wsCH = new WSElementConfigurationHolder();
			wsElementConfigurationHolders.put(zField, wsCH);
		}
		return wsCH;
	}

	//-----------------------------------------------------------------------------

	private String unquote(String stringLiteral)
	{
		// Throws IllegalArgumentException if the text is not a well formed quoted literal.
		return literal2String(stringLiteral);
	}
}
