/*
 * String-to-String map kept in insertion order, whose JSON schema description comes from its class
 * annotation.
 */
package ch.veltavan.ivy.process.schema.alternative;

import com.fasterxml.jackson.annotation.JsonClassDescription;

import java.util.LinkedHashMap;

@JsonClassDescription("Conditions map connector IDs to the logical statement that must be satisfied for that path to be taken")
public class ConditionsSchema extends LinkedHashMap<String, String> {}
