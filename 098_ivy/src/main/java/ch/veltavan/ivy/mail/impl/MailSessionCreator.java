/*
 * Turns a MailClientConfig into a new mail Session by mapping host, port, optional timeouts,
 * encryption, authentication, provider properties and extra settings to SMTP session properties. A
 * static initializer installs a default mailcap command map when the class loads, before any
 * session is built.
 */
package ch.veltavan.ivy.mail.impl;

import ch.veltavan.ivy.mail.auth.impl.MailPasswordProvider;
import ch.veltavan.ivy.ssl.restricted.IvySslSocketFactory;
import ch.veltavan.ivy.ssl.restricted.SslClientSettings;
import ch.veltavan.ivy.ssl.restricted.SslConfig;

import jakarta.activation.CommandMap;
import jakarta.activation.MailcapCommandMap;
import jakarta.mail.Session;

import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class MailSessionCreator {

    static {
        // the javax mail jars beside Angus name their own handlers in META-INF/mailcap too, and the first
        // found wins: entries added here come before all files, so the jakarta generation gets Angus' handlers
        // (one map for every context class loader)
        var mailcap = new MailcapCommandMap();
        for (var type : List.of("text/plain", "text/html", "text/xml", "multipart/*", "message/rfc822")) {
            var handler = type.equals("multipart/*") ? "multipart_mixed" : type.replace('/', '_');
            mailcap.addMailcap(type + ";; x-java-content-handler=org.eclipse.angus.mail.handlers." + handler);
        }
        CommandMap.setDefaultCommandMap(mailcap);
    }

    private final MailClientConfig config;

    public MailSessionCreator(MailClientConfig config) {
        this.config = config;
    }

    public Session createSession() {
        // Session.getInstance builds a new session on each call rather than returning the shared
        // default one.
        return Session.getInstance(createProperties());
    }

    private Properties createProperties() {
        var properties = new Properties();
        properties.setProperty(Property.MAIL_HOST, config.host());
        properties.setProperty(Property.MAIL_SMTP_PORT, Integer.toString(config.port()));
        // Timeouts are passed on as strings unchanged and only when not blank; otherwise the
        // library defaults apply.
        if (StringUtils.isNotBlank(config.connectionTimeout())) {
            properties.setProperty(Property.MAIL_SMTP_CONNECTIONTIMEOUT, config.connectionTimeout());
        }
        if (StringUtils.isNotBlank(config.timeout())) {
            properties.setProperty(Property.MAIL_SMTP_TIMEOUT, config.timeout());
        }

        var encryptionMethod = config.encryption();
        if (encryptionMethod == MailEncryption.START_TLS) {
            properties.setProperty(Property.MAIL_SMTP_STARTTLS_ENABLE, "true");
        }
        if (encryptionMethod == MailEncryption.SSL) {
            properties.setProperty(Property.MAIL_SMTP_SSL_ENABLE, "true");
        }
        // SSL and STARTTLS both use the custom socket factory. Disabling fallback means a failure
        // to create a socket with that factory is not retried with a plain socket.
        if (encryptionMethod == MailEncryption.SSL || encryptionMethod == MailEncryption.START_TLS) {
            properties.put(Property.MAIL_SMTP_SSL_SOCKET_FACTORY, createSSLSocketFactory());
            properties.setProperty(Property.MAIL_SMTP_SSL_SOCKET_FACTORY_FALLBACK, "false");
        }
        if (((MailClientConfigImpl)config).requiresAuth()) {
            properties.setProperty(Property.MAIL_SMTP_AUTH, "true");
        }
        // Provider properties are applied after the built-in ones, so they can override them.
        if (config.passwordProvider() != null && !config.passwordProvider().isEmpty()) {
            var provider = MailPasswordProvider.find(config.passwordProvider());
            properties.putAll(provider.sessionProperties());
        }
        // Configured session properties come last and override every key set above. For example, a
        // configured mail.smtp.port replaces the value taken from config.port().
        for (var entry : config.sessionProperties().entrySet()) {
            properties.setProperty(entry.getKey(), entry.getValue());
        }
        return properties;
    }

    private IvySslSocketFactory createSSLSocketFactory() {
        boolean useKey = config.sslUseKey();
        String keyAlias = config.sslKeyAlias();
        // A new factory is created each time properties are built, combining the key options with
        // the shared SSL client settings.
        return new IvySslSocketFactory(new SslConfig(useKey, keyAlias, SslClientSettings.instance()));
    }

    private interface Property {

        String MAIL_SMTP_SSL_ENABLE = "mail.smtp.ssl.enable";
        String MAIL_SMTP_STARTTLS_ENABLE = "mail.smtp.starttls.enable";
        String MAIL_SMTP_AUTH = "mail.smtp.auth";
        String MAIL_HOST = "mail.host";
        String MAIL_SMTP_PORT = "mail.smtp.port";
        String MAIL_SMTP_CONNECTIONTIMEOUT = "mail.smtp.connectiontimeout";
        String MAIL_SMTP_TIMEOUT = "mail.smtp.timeout";
        String MAIL_SMTP_SSL_SOCKET_FACTORY = "mail.smtp.ssl.socketFactory";
        String MAIL_SMTP_SSL_SOCKET_FACTORY_FALLBACK = "mail.smtp.ssl.socketFactory.fallback";
    }
}
