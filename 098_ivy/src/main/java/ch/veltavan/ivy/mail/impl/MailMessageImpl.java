/*
 * Holds mail data as a record and provides a builder that collects it. The builder's address
 * setters check that every address parses before storing it, and the content setters choose a
 * matching content type. toMailMessage snapshots the collected state into a new record. The record
 * keeps raw strings, which MailMessageConverter later turns into MIME addresses and parts.
 */
package ch.veltavan.ivy.mail.impl;

import ch.veltavan.ivy.mail.MailAttachment;
import ch.veltavan.ivy.mail.MailException;
import ch.veltavan.ivy.mail.MailMessage;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public record MailMessageImpl(
        String from,
        List<String> to,
        List<String> cc,
        List<String> bcc,
        List<String> replyTo,
        String subject,
        String content,
        String contentType,
        List<MailAttachment> attachments,
        Map<String, String> headers) implements MailMessage {

    /**
     * Recipient lists, attachments and headers accumulate across repeated calls, while from,
     * subject and content are replaced by the latest call.
     */
    public static final class BuilderImpl implements MailMessage.Builder {

        private String from;
        private final List<String> to = new ArrayList<>();
        private final List<String> cc = new ArrayList<>();
        private final List<String> bcc = new ArrayList<>();
        private final List<String> replyTo = new ArrayList<>();
        /**
         * Until htmlContent or textContent is called, the subject is empty and the body is empty
         * plain text with no charset parameter.
         */
        private String subject = "";
        private String content = "";
        private String contentType = "text/plain";
        private final List<MailAttachment> attachments = new ArrayList<>();
        private final Map<String, String> headers = new HashMap<>();

        @Override
        public BuilderImpl from(String fromAddr) {
            // The single address is wrapped in a list so the shared check can be reused. Only its
            // syntax is tested, and the original string is stored unchanged.
            validateMail(List.of(fromAddr));
            this.from = fromAddr;
            return this;
        }

        @Override
        public BuilderImpl cc(List<String> addresses) {
            // Validation runs before addAll, so one bad address leaves this list untouched.
            validateMail(addresses);
            this.cc.addAll(addresses);
            return this;
        }

        @Override
        public BuilderImpl bcc(List<String> addresses) {
            validateMail(addresses);
            this.bcc.addAll(addresses);
            return this;
        }

        @Override
        public BuilderImpl replyTo(List<String> addresses) {
            validateMail(addresses);
            this.replyTo.addAll(addresses);
            return this;
        }

        @Override
        public BuilderImpl to(List<String> addresses) {
            validateMail(addresses);
            this.to.addAll(addresses);
            return this;
        }

        @Override
        public BuilderImpl subject(String subject) {
            this.subject = subject;
            return this;
        }

        @Override
        public BuilderImpl htmlContent(String htmlContent) {
            this.content = htmlContent;
            // Content and type are set together, so the last content call wins. For example,
            // calling htmlContent and then textContent yields text/plain; charset=UTF-8.
            this.contentType = "text/html; charset=" + StandardCharsets.UTF_8.name();
            return this;
        }

        @Override
        public BuilderImpl textContent(String textContent) {
            this.content = textContent;
            this.contentType = "text/plain; charset=" + StandardCharsets.UTF_8.name();
            return this;
        }

        @Override
        public BuilderImpl attachments(List<MailAttachment> attachments) {
            // Attachments are not checked here, but the converter later requires each one to be a
            // MailAttachmentImpl.
            this.attachments.addAll(attachments);
            return this;
        }

        @Override
        public MailMessage.Builder header(String key, String value) {
            // Putting a key again replaces its earlier value, and the map gives no fixed header
            // order.
            this.headers.put(key, value);
            return this;
        }

        /**
         * Each address is only parsed to test it, and any AddressException is rethrown as
         * MailException.
         */
        private void validateMail(List<String> mailAdresses) {
            for (var mail : mailAdresses) {
                try {
                    new InternetAddress(mail);
                } catch (AddressException ex) {
                    throw new MailException(ex);
                }
            }
        }

        @Override
        public MailMessage toMailMessage() {
            // Every collection is copied, so later builder calls do not change this message. The
            // attachment objects themselves are shared.
            return new MailMessageImpl(
                    this.from,
                    new ArrayList<>(this.to),
                    new ArrayList<>(this.cc),
                    new ArrayList<>(this.bcc),
                    new ArrayList<>(this.replyTo),
                    this.subject,
                    this.content,
                    this.contentType,
                    new ArrayList<>(this.attachments),
                    new HashMap<>(this.headers));
        }
    }
}
