package ch.veltavan.ivy.scripting.dataclass.restricted.codegen;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Decides which column size attributes a field type accepts.
 */
public class IvyScriptFieldInfoUtil {
	private static Set<String> lenghtPossibleClasseNames = new HashSet<>(2);
	private static Set<String> precisionAndScalePossibleClasseNames = new HashSet<>(4);
	
	static {
	    // Both the qualified and the simple name are registered, so either form of the type
	    // matches.
	    lenghtPossibleClasseNames.add(String.class.getName());
	    lenghtPossibleClasseNames.add(String.class.getSimpleName());
	    
	    precisionAndScalePossibleClasseNames.add(BigInteger.class.getName());
	    precisionAndScalePossibleClasseNames.add(BigInteger.class.getSimpleName());
	    precisionAndScalePossibleClasseNames.add(BigDecimal.class.getName());
	    precisionAndScalePossibleClasseNames.add(BigDecimal.class.getSimpleName());
	}
	
	public static boolean isLenghtPossible(String fieldType) {
	    return lenghtPossibleClasseNames.contains(fieldType);
	}
	
	public static boolean isPrecisionAndScalePossible(String fieldType) {
	    return precisionAndScalePossibleClasseNames.contains(fieldType);
	}
	
	/**
	 * Splits at commas and drops empty tokens: "10,2" gives ["10","2"], ",2" gives ["2"]; null
	 * input gives null.
	 */
	public static String[] toPrecisionAndScale(String dbFieldLenght) {
	    return StringUtils.split(dbFieldLenght, ',');
	}
	
}
