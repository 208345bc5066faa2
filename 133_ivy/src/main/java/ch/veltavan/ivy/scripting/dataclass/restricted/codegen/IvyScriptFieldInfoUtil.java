/*
 * Decides by type name whether a column length or a precision and scale applies, and splits a size
 * text into its parts.
 */
package ch.veltavan.ivy.scripting.dataclass.restricted.codegen;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class IvyScriptFieldInfoUtil {
	/**
	 * Each set holds both the qualified and the simple name, so "java.lang.String" and "String"
	 * both match.
	 */
	private static Set<String> lengthPossibleClassNames = new HashSet<>(2);
	private static Set<String> precisionAndScalePossibleClassNames = new HashSet<>(4);
	
	static {
	    lengthPossibleClassNames.add(String.class.getName());
	    lengthPossibleClassNames.add(String.class.getSimpleName());
	    
	    precisionAndScalePossibleClassNames.add(BigInteger.class.getName());
	    precisionAndScalePossibleClassNames.add(BigInteger.class.getSimpleName());
	    precisionAndScalePossibleClassNames.add(BigDecimal.class.getName());
	    precisionAndScalePossibleClassNames.add(BigDecimal.class.getSimpleName());
	}
	
	public static boolean isLenghtPossible(String fieldType) {
	    return lengthPossibleClassNames.contains(fieldType);
	}
	
	public static boolean isPrecisionAndScalePossible(String fieldType) {
	    return precisionAndScalePossibleClassNames.contains(fieldType);
	}
	
	/**
	 * Commons Lang split drops empty tokens and keeps surrounding spaces: "12, 3" gives ["12", "
	 * 3"] and "," gives an empty array, so callers trim each part.
	 */
	public static String[] toPrecisionAndScale(String dbFieldLength) {
	    return StringUtils.split(dbFieldLength, ',');
	}
	
}
