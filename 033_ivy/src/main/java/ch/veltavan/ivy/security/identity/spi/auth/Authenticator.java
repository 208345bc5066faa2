package ch.veltavan.ivy.security.identity.spi.auth;

/**
 * The way an identity provider authenticates users, e.g. by name and password or by an OAuth2
 * flow. The engine looks at the kinds of authenticator a provider's authenticator implements.
 */
public interface Authenticator {

}
