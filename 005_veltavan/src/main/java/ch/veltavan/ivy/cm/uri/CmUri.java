/*
 * Immutable slash-separated content path that starts with "/" and, except for the root itself,
 * never ends with "/". The compact constructor enforces that shape, so append, parent and name can
 * join or split strings on the last separator without checking them again.
 */
package ch.veltavan.ivy.cm.uri;

import ch.veltavan.api.API;

import org.apache.commons.lang3.StringUtils;

public record CmUri(String uri) {
	public static final String SEPARATOR = "/";
	public static final CmUri ROOT = new CmUri(SEPARATOR);

	public static CmUri of(String path) {
		return new CmUri(path);
	}
	
	/**
	 * Blank input is rejected first. "/" and "/a/b" pass, but "a" and "/a/" throw.
	 */
	public CmUri {
		API.checkParameterNotBlank(uri, "uri");
		if (!uri.startsWith(SEPARATOR)) {
			throw new IllegalArgumentException("CMS uri must start with " + SEPARATOR);
		}
		if (!SEPARATOR.equals(uri) && uri.endsWith(SEPARATOR)) {
			throw new IllegalArgumentException("CMS uri must not end with " + SEPARATOR);
		}
	}
	
	public CmUri append(String path) {
		API.checkParameterNotBlank(path, "path");
		if (path.startsWith(SEPARATOR)) {
			throw new IllegalArgumentException("Parameter path must not start with " + SEPARATOR);
		}
		if (path.endsWith(SEPARATOR)) {
			throw new IllegalArgumentException("Parameter path must not end with " + SEPARATOR);
		}
		// The root skips the extra separator to avoid "//a": ROOT.append("a") gives "/a", and
		// "/a".append("b") gives "/a/b".
		return new CmUri(uri + path(path));
	}
	
	private String path(String path) {
		if (this.equals(ROOT)) {
			return path;
		}
		return SEPARATOR + path;
	}
	
	public CmUri parent() {
		if (this.equals(ROOT)) {
			return null;
		}
		// "/a/b" yields "/a". "/a" yields "", which maps to ROOT.
		String parent = StringUtils.substringBeforeLast(uri, SEPARATOR);
		if (parent.isEmpty()) {
			return ROOT;
		}
		return new CmUri(parent);
	}

	public String name() {
		if (this.equals(ROOT)) {
			return "";
		}
		return StringUtils.substringAfterLast(uri, SEPARATOR);
	}
	
	/**
	 * Unlike the constructor, this returns false for the root "/" as well as for blank, unprefixed
	 * or slash-terminated strings.
	 */
	public static boolean isValid(String uri) {
		if (StringUtils.isBlank(uri) ||
				!uri.startsWith(SEPARATOR) ||
				SEPARATOR.equals(uri) ||
				uri.endsWith(SEPARATOR)) {
			return false;
		}
		return true;
	}
}
