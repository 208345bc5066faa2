/*
 * A String-to-String HashMap type, so entries keep no insertion order.
 */
package ch.veltavan.ivy.process.schema.java;

import java.util.HashMap;

public class ProgramConfigSchema extends HashMap<String, String> {}
