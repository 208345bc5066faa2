/*
 * Keeps track of the namespace prefixes a JSF page declares, and hands out new ones for tag
 * libraries it lacks. Declarations are recorded first through addExisting. After that, prefixFor
 * either reuses a declared prefix or invents a free one, and missingNamespaceMappings renders the
 * invented ones as xmlns attributes. firstPos marks where the first declaration ended.
 */
package ch.veltavan.ivy.dialog.configuration.jsf.conversion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class PrefixMappings {
	private final Map<TagLibrary,String> library2Prefix = new HashMap<>();
	/**
	 * Holds every declared or generated prefix, including those of unknown libraries, so that
	 * generated prefixes never collide with any of them.
	 */
	private final List<String> all = new ArrayList<>();
	private final Map<String, TagLibrary> missing = new HashMap<>();
	/**
	 * Stays -1 until the first declaration is recorded.
	 */
	private int firstPos = -1;

	void addExisting(String prefix, String uri, int endPos) {
		var library = TagLibrary.fromUri(uri);
		if (library != null) {
			// If a library is declared twice, the later prefix wins.
			library2Prefix.put(library, prefix);
		}
		all.add(prefix);
		if (firstPos < 0) {
			firstPos = endPos;
		}
	}

	String getPrimefacesPrefix() {
		return library2Prefix.get(TagLibrary.PRIMEFACES);
	}

	String prefixFor(TagLibrary library) {
		var existingPrefix = library2Prefix.get(library);
		if (existingPrefix != null) {
			return existingPrefix;
		}
		String prefix = library.defaultPrefix();
		// The prefix doubles until it is free: "p" taken gives "pp", and if that is taken too,
		// "pppp".
		while (all.contains(prefix)) {
			prefix += prefix;
		}
		all.add(prefix);
		missing.put(prefix, library);
		library2Prefix.put(library, prefix);
		return prefix;
	}

	String missingNamespaceMappings() {
		// The order follows HashMap iteration and is unspecified. With nothing missing, the result
		// is still the leading "\n  ".
		return missing.entrySet().stream()
				.map(mapping -> "xmlns:" + mapping.getKey() + "=\"" + mapping.getValue().namespace() + "\"")
				.collect(Collectors.joining("\n  ", "\n  " , ""));
	}

	int firstPos() {
		return firstPos;
	}
}
