/*
 * Parses an HTTP Basic Authorization header value into a user name and password, returning empty
 * when the scheme prefix is absent or the rest is not valid Base64.
 */
package ch.veltavan.ivy.request.restricted.basic;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class BasicAuthHeader {
	public static final Charset HTTP_BASIC_AUTH_CHARSET = StandardCharsets.UTF_8;
	
	private final String userName;
	private final String password;

	public BasicAuthHeader(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public static Optional<BasicAuthHeader> fromHeader(String authorizationString) {
		if (authorizationString!=null && Strings.CI.startsWith(authorizationString, "BASIC")) {
			// Drops the first six characters, the scheme and one separator, before decoding.
			authorizationString = StringUtils.substring(authorizationString, 6);
			byte[] decoded;
			try {
				decoded = Base64.getDecoder().decode(authorizationString);
			} catch (IllegalArgumentException e) {
				return Optional.empty();
			}
			String userNamePassword = new String(decoded, HTTP_BASIC_AUTH_CHARSET);
			// Splits at the first colon, so decoded "user:pa:ss" gives user "user" and password
			// "pa:ss"; without a colon the whole text becomes the user name and the password is
			// empty.
			String userName = StringUtils.substringBefore(userNamePassword, ":");
			String password = StringUtils.substringAfter(userNamePassword, ":");
			return Optional.of(new BasicAuthHeader(userName, password));
		}
		return Optional.empty();
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
	
}
