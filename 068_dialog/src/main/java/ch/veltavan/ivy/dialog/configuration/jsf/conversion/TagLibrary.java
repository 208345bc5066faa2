/*
 * The tag libraries the conversion knows. Each has a canonical namespace, a default prefix and
 * optional older namespace URIs that map to it.
 */
package ch.veltavan.ivy.dialog.configuration.jsf.conversion;

import java.util.List;

public enum TagLibrary {
	FACELETS("http://xmlns.jcp.org/jsf/facelets", "ui", "http://java.sun.com/jsf/facelets"),
	JSTL("http://xmlns.jcp.org/jsp/jstl/core", "c", "http://java.sun.com/jsp/jstl/core"),
	PRIMEFACES("http://primefaces.org/ui", "p"),
	HTML("http://xmlns.jcp.org/jsf/html", "h", "http://java.sun.com/jsf/html"),
	IVY_COMPONENTS("http://veltavan.ch/jsf/component", "ic");

	private final String namespace;
	private final String defaultPrefix;
	private final List<String> alternativeNamespaces;

	/**
	 * Alternative namespaces let pages that still use the older URIs resolve to the same constant.
	 */
	private TagLibrary(String namespace, String defaultPrefix, String... alternativeNamespaces) {
		this.namespace = namespace;
		this.defaultPrefix = defaultPrefix;
		this.alternativeNamespaces = List.of(alternativeNamespaces);
	}

	/**
	 * The constants are checked in declaration order, each against its main and then its
	 * alternative URIs. An unknown URI returns null.
	 */
	static TagLibrary fromUri(String uri) {
		for (var lib : values()) {
			if (lib.namespace.equals(uri)) {
				return lib;
			}
			if (lib.alternativeNamespaces.contains(uri)) {
				return lib;
			}
		}
		return null;
	}

	String defaultPrefix() {
		return defaultPrefix;
	}

	/**
	 * This always gives the canonical URI, so generated declarations never use an alternative one.
	 */
	String namespace() {
		return namespace;
	}

}
