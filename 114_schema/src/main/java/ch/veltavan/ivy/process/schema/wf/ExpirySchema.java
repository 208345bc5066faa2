package ch.veltavan.ivy.process.schema.wf;

/**
 * Specifies the expiration date after which it is due.
 *
 * @param timeout     the duration in ISO 8601 format
 * @param error       an error that will be thrown when the task expires
 * @param responsible defines the responsible
 * @param priority    defines the priority to override default priority behavior
 */
public record ExpirySchema(String timeout, String error, ResponsibleSchema responsible,
        PrioritySchema priority)
{}
