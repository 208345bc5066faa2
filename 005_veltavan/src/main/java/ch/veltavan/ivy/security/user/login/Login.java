package ch.veltavan.ivy.security.user.login;

import java.time.Instant;

/**
 * A login of a user.
 *
 * @param timestamp the time of the login
 */
public record Login(Instant timestamp) {
}
