/*
 * A named LinkedList of strings that keeps entries in insertion order.
 */
package ch.veltavan.ivy.process.schema.mail;

import java.util.LinkedList;

public class AttachmentsSchema extends LinkedList<String> {}
