/*
 * Names an element by its tag library and local name.
 */
package ch.veltavan.ivy.dialog.configuration.jsf.conversion;

public record Tag(TagLibrary library, String localName) {
	public static Tag tag(TagLibrary library, String name) {
		return new Tag(library, name);
	}

	public static Tag tag(String uri, String localName) {
		TagLibrary library = TagLibrary.fromUri(uri);
		// An unknown namespace gives null, so callers can skip elements outside the known
		// libraries.
		if (library == null) {
			return null;
		}
		return tag(library, localName);
	}
}
