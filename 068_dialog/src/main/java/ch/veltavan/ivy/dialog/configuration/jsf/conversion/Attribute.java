package ch.veltavan.ivy.dialog.configuration.jsf.conversion;

/**
 * An attribute of a tag. A null tag stands for the attribute on any tag.
 */
public record Attribute(Tag tag, String name) {
	public static Attribute attribute(Tag tag, String name) {
		return new Attribute(tag, name);
	}
}
