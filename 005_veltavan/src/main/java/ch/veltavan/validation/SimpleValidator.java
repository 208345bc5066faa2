package ch.veltavan.validation;

import ch.veltavan.api.API;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * A simple validator that checks for existing or blocked inputs, for empty strings and length.
 */
public class SimpleValidator implements IValidator
 {

   private final String itemName;
   private final Set<String> existingValuesToBlock;
   private final Set<String> valuesToBlockIgnoreCase;
   private final Set<String> valuesToBlockRegExIgnoreCase;
   private final int maxInputLength;

   private SimpleValidator(Builder builder)
   {
     this.itemName = builder.itemName;
     // The sets are held as given to the builder, not copied, so later changes to them affect
     // subsequent validations.
     this.existingValuesToBlock = builder.existingValuesToBlock;
     this.valuesToBlockIgnoreCase = builder.valuesToBlockIgnoreCase;
     this.valuesToBlockRegExIgnoreCase = builder.valuesToBlockRegExIgnoreCase;
     this.maxInputLength = builder.maxInputLength;
   }

   @Override
   public ValidationResult validateValue(String expression)
   {
     var builder = ValidationResult.build();

     // A blank or null input ends validation with a single error at 0..0. All later checks rely on
     // expression being non-null.
     if (StringUtils.isBlank(expression))
     {
       builder.error("A "+itemName+" name can not be empty.");
       return builder.toResult();
     }

     // From here on, checks do not return early, so one input can collect several errors. Each
     // error marks the whole input, 0..length.
     if (expression.length() > maxInputLength)
     {
       var message = "A "+itemName+" name may not be longer than "+maxInputLength+" characters.";
       builder.error(message, expression.length());
     }

     // Exact, case-sensitive match. "Foo" is not blocked by an existing "foo".
     if (existingValuesToBlock.contains(expression))
     {
       builder.error("A "+itemName+" with that name already exists.", expression.length());
     }

     if (valuesToBlockIgnoreCase.stream().anyMatch(value -> value.equalsIgnoreCase(expression)))
     {
       builder.error("This is not a valid "+itemName+".", expression.length());
     }

     // Each pattern is compiled on every call and must match the whole input (matches, not find).
     // An invalid pattern throws PatternSyntaxException here.
     if (valuesToBlockRegExIgnoreCase.stream().anyMatch(value -> Pattern.compile(value, Pattern.CASE_INSENSITIVE).matcher(expression).matches()))
     {
       builder.error("This is not a valid "+itemName+".", expression.length());
     }

     return builder.toResult();
   }

   /**
    * Builder for a simple validator
    */
   public static class Builder
   {
     private final String itemName;
     private Set<String> existingValuesToBlock;
     private Set<String> valuesToBlockIgnoreCase;
     private Set<String> valuesToBlockRegExIgnoreCase;
     private int maxInputLength;

     /**
      * Creates the builder to build a generic simple validator
      * @param itemName the type specific name for the item that is validated
      */
     public Builder(String itemName)
     {
       // itemName is built into every message, so it must be present.
       API.checkNotNull(itemName, "itemName");
       this.itemName = itemName;
       this.existingValuesToBlock = Collections.emptySet();
       this.valuesToBlockIgnoreCase = Collections.emptySet();
       this.valuesToBlockRegExIgnoreCase = Collections.emptySet();
       // A String length never exceeds Integer.MAX_VALUE, so by default the length check never
       // fires.
       this.maxInputLength = Integer.MAX_VALUE;
     }

     /**
      * The input should be validated against this set of items. If one with the same name exists, the validation will fail
      * @param existingValues
      * @return builder
      */
     public Builder existingValuesToBlock(Set<String> existingValues)
     {
      // Null keeps the current set (the default empty set or an earlier one) rather than clearing
      // it.
      if (existingValues != null)
      {
        this.existingValuesToBlock = existingValues;
      }
      return this;
     }

     /**
      * The input will be validated against this set of inputs. If something matches (ignore case), the validation will fail
      * @param valuesToBlock
      * @return builder
      */
     public Builder valuesToBlockIgnoreCase(Set<String> valuesToBlock)
     {
       if (valuesToBlock != null)
       {
         this.valuesToBlockIgnoreCase = valuesToBlock;
       }
       return this;
     }

     /**
      * The input will be validated against this set of regex. If something matches, the validation will fail (Pattern.CASE_INSENSITIVE)
      * @param valuesToBlock
      * @return builder
      */
     public Builder valuesToBlockRegExIgnoreCase(Set<String> valuesToBlock)
     {
      if (valuesToBlock != null)
      {
        this.valuesToBlockRegExIgnoreCase = valuesToBlock;
      }
       return this;
     }

     /**
      * Defines the maximum length of the input. The input must not be longer than that.
      * @param maxLength
      * @return builder
      */
     public Builder maxInputLength(int maxLength)
     {
      // There is no lower bound. With 0 or a negative value, every non-blank input fails the
      // length check.
      this.maxInputLength = maxLength;
      return this;
     }

     /**
      * Will build new simple validator
      * @return validator impl
      */
     public SimpleValidator build()
     {
       var validator = new SimpleValidator(this);
       return validator;
     }
   }
 }
