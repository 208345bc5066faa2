package ch.veltavan.ivy.security.identity.spi.browser;

/**
 * This is some additional information that you might display inside an Admin UI to
 * explain the given node that is highlighted.
 * <p>
 * These properties will just be served as an key-value output but will not hide or remove any properties.
 */
public record Property(String name, String value) {
}
