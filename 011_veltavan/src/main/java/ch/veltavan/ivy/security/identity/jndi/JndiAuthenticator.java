/*
 * Checks a user's password by binding to the LDAP directory with that user's external name and the
 * given password. authenticate rejects a blank name or password, derives a per-user connection
 * config, and opens the directory context inside an SSL context built from the identity config. It
 * then closes that context and maps the outcome to a Result, while authenticateUser wraps the open
 * in a tracing span.
 */
package ch.veltavan.ivy.security.identity.jndi;

import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.identity.jndi.dircontext.LdapSslSettings;
import ch.veltavan.ivy.security.identity.jndi.trace.OpenDirSpan;
import ch.veltavan.ivy.security.identity.spi.auth.password.Context;
import ch.veltavan.ivy.security.identity.spi.auth.password.PasswordAuthenticator;
import ch.veltavan.ivy.security.identity.spi.auth.password.Result;
import ch.veltavan.ivy.ssl.restricted.SslConfig;
import ch.veltavan.ivy.ssl.restricted.SslConfigContext;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.naming.JndiConfig;
import ch.veltavan.naming.JndiUtil;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import org.apache.commons.lang3.StringUtils;

public final class JndiAuthenticator implements PasswordAuthenticator {

  @Override
  public Result authenticate(Context ctx) {
    JndiSecuritySystemConfig jndiConfig = new JndiSecuritySystemConfig(ctx.config().identity());
    var externalName = Sudo.get(() -> ctx.user().getExternalName());
    if (StringUtils.isBlank(externalName)) {
      return Result.failed("External name not set for user " + ctx.user().getName());
    }
    // Blank passwords are refused before any bind, since LDAP treats a simple bind with an empty
    // password as an unauthenticated bind that a server may accept.
    if (StringUtils.isBlank(ctx.password().getClearTextPassword())) {
      return Result.failed("A password must be provided");
    }

    try {
      var userJndiConfig = jndiConfig.getJndiConfig()
          .toUserConfig(externalName, ctx.password().getClearTextPassword());
      var sslConfig = new SslConfig(false, "", new LdapSslSettings(jndiConfig));
      var dirContext = new SslConfigContext(sslConfig).callInContext(() -> {
        return authenticateUser(userJndiConfig);
      });
      // The context is only needed to prove that the bind worked, so it is closed at once and
      // success is returned.
      JndiUtil.closeQuietly(dirContext);
      return Result.success();
    } catch (Exception ex) {
      // A failed bind is reported as a failed result.
      return Result.failed("Could not bind to directory as user " + ctx.user().getName() + ": " + ex.getMessage());
    }
  }

  private DirContext authenticateUser(JndiConfig userJndiConfig) throws NamingException {
    // The span is closed by try-with-resources; a NamingException is recorded on it and rethrown,
    // and authenticate turns it into a failed result.
    try (var span = Span.openNoAgent(() -> new OpenDirSpan(userJndiConfig))) {
      try {
        return JndiUtil.openDirContext(userJndiConfig);
      } catch (NamingException ex) {
        span.error(ex);
        throw ex;
      }
    }
  }

}
