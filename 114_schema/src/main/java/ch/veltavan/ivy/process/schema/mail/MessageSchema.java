package ch.veltavan.ivy.process.schema.mail;

import ch.veltavan.ivy.process.schema.hint.MultiLine;
import ch.veltavan.ivy.process.schema.script.Macro;

/**
 * Definition of the body text of the mail.
 */
public record MessageSchema(
        @MultiLine @Macro String body,
        String contentType) {
}
