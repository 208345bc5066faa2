package ch.veltavan.ivy.process.schema.start;

import java.util.LinkedList;

/**
 * Custom Start Fields can be used for start elements.
 */
public class CustomStartFieldsSchema extends LinkedList<CustomStartFieldSchema>
{}
