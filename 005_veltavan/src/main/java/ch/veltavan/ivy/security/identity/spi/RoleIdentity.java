package ch.veltavan.ivy.security.identity.spi;

/**
 * A role of a security system as an identity provider knows it.
 *
 * @param name the name of the role in the security system
 * @param externalName the name of the role (or group) in the identity provider
 */
public record RoleIdentity(String name, String externalName) {
}
