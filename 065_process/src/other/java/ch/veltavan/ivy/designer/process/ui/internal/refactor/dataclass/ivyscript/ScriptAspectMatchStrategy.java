package ch.veltavan.ivy.designer.process.ui.internal.refactor.dataclass.ivyscript;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.designer.process.ui.internal.refactor.dataclass.ivyscript.ScriptEngineFilter.ScriptMatch;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.element.value.AnythingBasedValueObject;
import ch.veltavan.ivy.process.model.element.value.PropertyBasedValueObject;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptSearchService.Match;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.types.IIvyField;
import ch.veltavan.ivy.scripting.types.IVariable;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;
import ch.veltavan.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * This glue code is required to align Script-finding
 */
abstract class ScriptAspectMatchStrategy {

  /**
   * Logs under the package logger obtained through ScriptEngineFilter, which is in the same
   * package.
   */
  private static final Logger LOGGER = Logger.getPackageLogger(ScriptEngineFilter.class);
  
  /**They are tried in order and the first matching hit will be used**/
  private static final List<ScriptAspectMatchStrategy> STRATEGIES = Arrays.asList(
          new PropertyBasedAspectStrategy(),
          new AnythingBasedAspectStrategy(),
          new MailElementAspectStrategy(),
          new LiteralEscapedAspectStrategy(),
          new IvyScriptPrefixedStrategy(),
          new InputVariableAccessorAspectStrategy(),
          new DefaultScriptMatchStrategy() //==last one
  );
  
  /**returns {@code null} if no matching strategy is available**/
  public static ScriptAspectMatchStrategy findStrategyForAspect(BaseElement processElement, String aspect) {
    // The default strategy's canMatch returns true, so with the current list this loop returns a
    // strategy for every input.
    for (ScriptAspectMatchStrategy strategy : STRATEGIES) {
      if (strategy.canMatch(processElement, aspect)) {
        return strategy;
      }
    }
    return null;
  }
  
  abstract boolean canMatch(BaseElement element, String aspect);
  
  abstract List<ScriptMatch> getMatches(BaseElement element, String aspect, ScriptEnvironment env);
  
  /**
   * Reads the raw stored text of the aspect. Subclasses derive script pieces and their offsets
   * from this same text, so both must come from this call.
   */
  protected String getAspectValue(BaseElement element, String aspect) {
    return element.getLegacyAPI().findAspect(aspect);
  }
  
  /**
   * Offsets are relative to the start of scriptCode. Hits in the whole text come first, then hits
   * from searching each <%= %> macro body on its own, shifted by where that body starts. For
   * example, a hit at offset 3 in a macro whose body begins at index 6 is reported as 9.
   */
  protected final List<Integer> findScriptMatches(String scriptCode, ScriptEnvironment env) {
    List<Integer> matchPositions = new ArrayList<>();
    Set<Match> matches = findScriptMatchesSilently(scriptCode, env);
    for (Match match : matches) {
      matchPositions.add(match.getOffset());
    }
    
    // findEmbeddedMacros can be overridden, so a subclass can adjust macro start positions before
    // they are added here.
    List<EmbeddedMacro> embeddedMacros = findEmbeddedMacros(scriptCode);
    for (EmbeddedMacro embeddedMacro : embeddedMacros) {
      matches = findScriptMatchesSilently(embeddedMacro.expression, env);
      
      for (Match match : matches) {
        matchPositions.add(embeddedMacro.relativeScriptPosition + match.getOffset());
      }
    }
    return matchPositions;
  }
  
  /**
   * A search failure is logged and treated as no hits, so one broken script gives an empty result
   * instead of aborting the search over the other aspects. The whole text and each macro body fail
   * independently of each other.
   */
  private Set<Match> findScriptMatchesSilently(String scriptCode, ScriptEnvironment env) {
    try {
      return env.engine.getSearchService().findBeanAttributesAccessor(scriptCode, env.context, env.runtimeFieldsToExtract);
    }
    catch(IvyScriptException ex) {
      LOGGER.warn("Failed to find refactoring candidates in ivyScript code.", ex);
      return Collections.emptySet();
    }
  }
  
  /**
   * Scans left to right for '<%=' and takes the text up to the next '%>' as the macro body,
   * recording the index just after '<%='. Example: in 'a<%=x%>b<%=y%>' the bodies are 'x' at 4 and
   * 'y' at 11. Macros do not nest, because a body ends at the first '%>'. An opener without a
   * closer ends the scan.
   */
  protected List<EmbeddedMacro> findEmbeddedMacros(String scriptCode) {
    List<EmbeddedMacro> macros = new ArrayList<>();
    int macroOpenPos = -1;
    int offset = 0;
    while((macroOpenPos = scriptCode.indexOf("<%=", offset)) >= 0) {
      int macroStart = macroOpenPos + "<%=".length();
      int macroEnd = scriptCode.indexOf("%>", macroStart);
      if (macroEnd >= 0) {
        String macro = scriptCode.substring(macroStart, macroEnd);
        macros.add(new EmbeddedMacro(macro, macroStart));
      } else {
        // unclosed macro: nothing more to find
        break;
      }
      // Resuming after the closing '%>' keeps a '<%=' inside a body that was already taken from
      // being read a second time.
      offset = macroEnd + "%>".length();
    }
      
    return macros;
  }
  
  /**
   * Holds one macro body and its start index within the scanned text. The position is mutable
   * because PropertyBasedAspectStrategy shifts it after the scan.
   */
  private static class EmbeddedMacro {
    
    private String expression;
    
    /**
     * character position of the ivyScript code start
     */
    private int relativeScriptPosition;

    EmbeddedMacro(String expression, int relativeScriptPosition) {
      this.expression = expression;
      this.relativeScriptPosition = relativeScriptPosition;
    }
    
    
  }
  
  /**
   * Builds a new list with offset added to every position and leaves the input unchanged. It turns
   * offsets within an extracted piece into offsets within the whole aspect text.
   */
  protected final List<Integer> appendOffset(List<Integer> positions, int offset) {
    List<Integer> shifftedOffset = new ArrayList<>();
    for (Integer position : positions) {
      shifftedOffset.add(offset + position);
    }
    return shifftedOffset;
  }
  
  /**
   * Carries what every search needs: the engine whose search service is used, the context the
   * script is resolved in, and the runtime fields whose accessors are sought.
   */
  static class ScriptEnvironment {
   
    IIvyScriptEngine engine;
    IIvyScriptContext context;

    Set<IIvyField> runtimeFieldsToExtract;
    
    ScriptEnvironment(IIvyScriptEngine engine, IIvyScriptContext context, Set<IIvyField> runtimeFieldsToExtract) {
      this.engine = engine;
      this.context = context;
      this.runtimeFieldsToExtract = runtimeFieldsToExtract;
    }
    
    /**
     * Returns a new environment whose context is created from the current one and also declares
     * the given variable; the engine and field set are shared. A name that is already declared
     * surfaces as an unchecked RuntimeException.
     */
    ScriptEnvironment withVar(Variable variable) {
      IIvyScriptContext newContext = IvyScriptContextFactory.createIvyScriptContext(context);
      try {
        newContext.declareVariables(new IVariable[]{variable});
      }
      catch (IvyScriptVariableAlreadyDeclaredException ex) {
        throw new RuntimeException("failed to declare variable "+ variable, ex);
      }
      return new ScriptEnvironment(engine, newContext, runtimeFieldsToExtract);
    }
  }
  
  /**
   * Fallback for aspects stored as plain script text. The stored value is searched as is, and all
   * hits go into a single ScriptMatch, or none when there are no hits.
   */
  static class DefaultScriptMatchStrategy extends ScriptAspectMatchStrategy {
    
    @Override
    boolean canMatch(BaseElement processElement, String aspect) {
      return true;
    }

    @Override
    List<ScriptMatch> getMatches(BaseElement element, String aspect, ScriptEnvironment env) {
      List<ScriptMatch> matches = new ArrayList<>();
      List<Integer> matchPositions = new ArrayList<>();
      String scriptCode = getAspectValue(element, aspect);
      
      matchPositions.addAll(findScriptMatches(scriptCode, env));
      
      if (!matchPositions.isEmpty()) {
        ScriptMatch scriptMatch = new ScriptMatch(element, aspect, matchPositions);
        matches.add(scriptMatch);
      }
      
      return matches;
    }
  }
  
  
  /**
   * Handles aspects stored as key=value properties, where each value is a separate script.
   */
  static class PropertyBasedAspectStrategy extends ScriptAspectMatchStrategy {

    private static final List<String> PROPERTY_ASPECTS = Arrays.asList(
          Aspects.TASK_DATA, 
          Aspects.CASE_DATA, 
          Aspects.INTERMEDIATE_EVENT_TIMEOUT_CONFIG,
          Aspects.WebServiceClientCall.PROPERTIES,
          
          Aspects.RestClientCall.BODY_FORM,
          Aspects.RestClientCall.PROPERTIES,
          Aspects.RestClientCall.HEADERS,
          Aspects.RestClientCall.QUERY_PARAMS,
          Aspects.RestClientCall.TEMPLATE_PARAMS
    );
    
    @Override
    boolean canMatch(BaseElement processElement, String aspect) {
      return PROPERTY_ASPECTS.contains(aspect);
    }

    @Override
    List<ScriptMatch> getMatches(BaseElement element, String aspect, ScriptEnvironment env) {
      // Produces one ScriptMatch per property whose value has hits. Each offset is made absolute
      // by adding the index just after that key's 'key=' in the raw text.
      List<ScriptMatch> matches = new ArrayList<>();
      
      
      String rawProperties = getAspectValue(element, aspect);
      PropertyBasedValueObject propertyBasedAspect = new PropertyBasedValueObject(rawProperties);
      for (Map.Entry<String, String> inscription : propertyBasedAspect.getInscriptions()) {
        // The environment can differ per key; see makePropertySpecific.
        ScriptEnvironment scriptingEnv = makePropertySpecific(aspect, inscription.getKey(), env);
        List<Integer> taskInfoMatches = findScriptMatches(inscription.getValue(), scriptingEnv);
        if (!taskInfoMatches.isEmpty()) {
          int scriptStartOffset = getScriptStartOffset(rawProperties, inscription.getKey());
          List<Integer> absoluteMatches = appendOffset(taskInfoMatches, scriptStartOffset);
          ScriptMatch scriptMatch = new ScriptMatch(element, aspect, absoluteMatches);
          matches.add(scriptMatch);
        }
      }
      
      return matches;
    }

    private static ScriptEnvironment makePropertySpecific(String aspect, String key, ScriptEnvironment env) {
      ScriptEnvironment scripting = env;
      // Only TASK_DATA keys ending in '.SCRIPT' get the TASK process variable declared, so
      // accessors reached through it can be resolved. Every other key is searched in the unchanged
      // environment.
      boolean postTaskCreateScript = Aspects.TASK_DATA.equals(aspect) && key.endsWith(".SCRIPT");
      if (postTaskCreateScript) {
        scripting = scripting.withVar(IvyScriptProcessVariables.TASK.getVariable(env.engine.getClassRepository(), null));
      }
      return scripting;
    }

    /**
     * Example: for raw text 'a=x\nb=in.y' and key 'b', 'b=' is found at 4, so the value starts at
     * 6. The first occurrence of 'key=' in the text is used.
     */
    private static int getScriptStartOffset(String rawProperties, String propertyKey) {
      String keyAspect = propertyKey +"=";
      int keyAspectOffset = rawProperties.indexOf(keyAspect);
      return keyAspectOffset + keyAspect.length();
    }
    
    @Override
    protected List<EmbeddedMacro> findEmbeddedMacros(String scriptCode) {
      List<EmbeddedMacro> macros = super.findEmbeddedMacros(scriptCode);
      //shift each macro position by one character
      for (EmbeddedMacro macro : macros) {
        macro.relativeScriptPosition++;
      }
      return macros;
    }
    
  }
  
  /**
   * Handles aspects stored as Anything trees (only CACHE here). Each string value is a separate
   * script, located in the raw text after '/key' and a string open tag.
   */
  static class AnythingBasedAspectStrategy extends ScriptAspectMatchStrategy {

    protected static final String STRING_VALUE_START = "\"";

    private static final List<String> ANYTHING_ASPECTS = Arrays.asList(
          Aspects.CACHE
    );

    @Override
    boolean canMatch(BaseElement processElement, String aspect) {
      return ANYTHING_ASPECTS.contains(aspect);
    }
    
    @Override
    List<ScriptMatch> getMatches(BaseElement element, String aspect, ScriptEnvironment env) {
      List<ScriptMatch> matches = new ArrayList<>();
      
      String rawInscription = getAspectValue(element, aspect);
      // MailElementAspectStrategy overrides toValueObject so that the text is unescaped before it
      // is parsed.
      AnythingBasedValueObject anythingBasedAspect = toValueObject(rawInscription);
      for (Map.Entry<String, String> inscription : anythingBasedAspect.getInscriptions()) {
        List<Integer> anythingMatches = findScriptMatches(inscription.getValue(), env);
        if (!anythingMatches.isEmpty()) {
          int scriptStartOffset = getScriptStartOffset(rawInscription, inscription.getKey());
          List<Integer> absoluteOffset = appendOffset(anythingMatches, scriptStartOffset);
          ScriptMatch scriptMatch = new ScriptMatch(element, aspect, absoluteOffset);
          matches.add(scriptMatch);
        }
      }
      
      return matches;
    }
    
    protected AnythingBasedValueObject toValueObject(String rawInscription) {
      return new AnythingBasedValueObject(rawInscription);
    }
    
    /**
     * Example: for key 'name' the searched text is '/name "', which is 7 characters, so a value
     * whose declaration starts at 20 begins at 27. Subclasses change the open tag through
     * getStringSourceOpenTag.
     */
    protected int getScriptStartOffset(String rawInscription, String key) {
      String stringKeyDeclaration = "/"+key +" "+getStringSourceOpenTag();
      int keyEnd = rawInscription.indexOf(stringKeyDeclaration)+ stringKeyDeclaration.length();
      return keyEnd;
    }

    protected String getStringSourceOpenTag() {
      return STRING_VALUE_START;
    }
    
  }
  
  /**
   * Extends the Anything-based handling to the bean configuration of EMail elements, whose raw
   * value is an escaped literal. Plain string entries go through the inherited logic, and the
   * emailAttachments list is searched separately.
   */
  static class MailElementAspectStrategy extends AnythingBasedAspectStrategy {

    private static final String ATTACHMENTS_KEY = "emailAttachments";

    @Override
    boolean canMatch(BaseElement processElement, String aspect) {
      if (Aspects.BEAN_CONFIG.equals(aspect) && processElement instanceof EMail) {
        return true;
      }
      return false;
    }

    @Override
    List<ScriptMatch> getMatches(BaseElement element, String aspect, ScriptEnvironment env) {
      List<ScriptMatch> matches = new ArrayList<>();
      
      List<ScriptMatch> matchesInSimpleStringInscriptions = super.getMatches(element, aspect, env);
      matches.addAll(matchesInSimpleStringInscriptions);
      
      String rawInscription = getAspectValue(element, aspect);
      // Hits from all attachment entries are merged into one additional ScriptMatch.
      List<Integer> mailAttachmentMatches = findScriptMatchesInMailAttachments(env, rawInscription);
      
      if (!mailAttachmentMatches.isEmpty()) {
        matches.add(new ScriptMatch(element, aspect, mailAttachmentMatches));
      }
      
      return matches;
    }

    private List<Integer> findScriptMatchesInMailAttachments(ScriptEnvironment env, String rawInscription) {
      List<Integer> absoluteMatchPositions = new ArrayList<>();
      
      String serializedKey = "/" + ATTACHMENTS_KEY;
      // The search for attachment tags starts just after '/emailAttachments' in the raw text, so
      // tags that belong to earlier keys are not counted.
      int attachmentValueOffset = rawInscription.indexOf(serializedKey) + serializedKey.length();
      
      Anything beanConfig = Anything.read(getRawAnything(rawInscription));
      List<String> attachments = asList(beanConfig.safeGet(ATTACHMENTS_KEY));
      for (int attachmentIndex = 0; attachmentIndex < attachments.size(); attachmentIndex++) {
        String attachment = attachments.get(attachmentIndex);
        List<Integer> relativeMatchPositions = findScriptMatches(attachment, env);
        if (!relativeMatchPositions.isEmpty()) {
          
          int attachmentStartPos = attachmentValueOffset;
          // Every earlier attachment has an open and a close tag, and this attachment adds its own
          // open tag. For index 2 the loop skips 5 tags, and the position after the fifth is where
          // this attachment's text starts. Open and close tags are the same string, so each
          // indexOf hit counts as one tag.
          int openCloseTagsFromPreviousAttachments = 2 * attachmentIndex;
          int stringOpenCloseTags = openCloseTagsFromPreviousAttachments + 1;
          for (int i=0; i < stringOpenCloseTags; i++) {
            //skip the string tags of the previous attachments and the open tag of this one
            attachmentStartPos = rawInscription.indexOf(getStringSourceOpenTag(), attachmentStartPos);
            attachmentStartPos += getStringSourceOpenTag().length();
          }
          
          for (Integer relativeMatchPosition : relativeMatchPositions) {
            absoluteMatchPositions.add(relativeMatchPosition + attachmentStartPos);
          }
        }
      }
      
      return absoluteMatchPositions;
    }

    @Override
    protected AnythingBasedValueObject toValueObject(String rawInscription) {
      // Unlike the base class, this parses the unescaped text, while start offsets are still
      // looked up in the raw text.
      return new AnythingBasedValueObject(getRawAnything(rawInscription));
    }
    
    private static String getRawAnything(String rawInscription) {
      return StringUtil.literal2String(rawInscription);
    }

    private static List<String> asList(Anything stringVectorAny) {
      List<String> emailAttachments = new ArrayList<>();
      for(Anything anEmailAttachment : stringVectorAny.elements()) {
        // Each list element is read as a string, with null passed as the default.
        emailAttachments.add(anEmailAttachment.asString((String)null));
      }
      return emailAttachments;
    }
    
    @Override
    protected String getStringSourceOpenTag() {
      // The open tag is two quote characters, searched for in the raw escaped text by both
      // getScriptStartOffset and the attachment scan.
      return STRING_VALUE_START + STRING_VALUE_START;
    }
    
  }
  
  /**
   * Handles event bean ID configs and the bean configs of non-EMail elements, whose stored value
   * may be an escaped literal. Searching runs on the unescaped code, and each hit is then mapped
   * back to the escaped text.
   */
  static class LiteralEscapedAspectStrategy extends ScriptAspectMatchStrategy {

    @Override
    boolean canMatch(BaseElement processElement, String aspect) {
      if (Aspects.EVENT_BEAN_EVENT_ID_CONFIG.equals(aspect)) {
        return true;
      }
      if (Aspects.BEAN_CONFIG.equals(aspect)) {
        return true;
      }
      
      return false;
    }
    
    @Override
    List<ScriptMatch> getMatches(BaseElement element, String aspect, ScriptEnvironment env) {
      List<ScriptMatch> matches = new ArrayList<>();
      
      String rawAspectValue = getAspectValue(element, aspect);
      String scriptCode = StringUtil.optionalLiteral2String(rawAspectValue);
      
      List<Integer> matchPositions = new ArrayList<>();
      
      for(Integer scriptMatchPosition : findScriptMatches(scriptCode, env)) {
        // A hit moves by the amount the text before it grows when escaped again, with the trailing
        // quote dropped first so it is not counted. Example: a 10-character prefix that escapes to
        // 13 characters once the trailing quote is removed moves a hit from 10 to 13.
        String codeBeforeMatch = scriptCode.substring(0, scriptMatchPosition);
        String literalEscapedCodeBeforeMatch = StringUtil.string2Literal(codeBeforeMatch);
        literalEscapedCodeBeforeMatch = StringUtils.removeEnd(literalEscapedCodeBeforeMatch, "\"");            
        int escapingOffset = literalEscapedCodeBeforeMatch.length() - codeBeforeMatch.length();            
        
        matchPositions.add(scriptMatchPosition + escapingOffset);
      }
      
      if (!matchPositions.isEmpty()) {
        ScriptMatch scriptMatch = new ScriptMatch(element, aspect, matchPositions);
        matches.add(scriptMatch);
      }
      
      return matches;
    }
  }

  static class IvyScriptPrefixedStrategy extends ScriptAspectMatchStrategy {

    @Override
    boolean canMatch(BaseElement processElement, String aspect) {
      if (Aspects.USER_DIALOG_ID.equals(aspect)) {
        return true;
      }
      return false;
    }

    @Override
    List<ScriptMatch> getMatches(BaseElement element, String aspect, ScriptEnvironment env) {
      List<ScriptMatch> matches = new ArrayList<>();
      
      int scriptOffset = 0;
      String scriptCode = getAspectValue(element, aspect);
      // The 12-character prefix is cut off before searching and added back to every offset. Values
      // without it are searched whole with offset 0.
      if (scriptCode.startsWith("IvyScript://")) {
        scriptOffset = "IvyScript://".length();
        scriptCode = scriptCode.substring(scriptOffset);
      }
      
      List<Integer> relativeMatches = findScriptMatches(scriptCode, env);
      List<Integer> absoluteMatches = appendOffset(relativeMatches, scriptOffset);
      
      if (!absoluteMatches.isEmpty()) {
        ScriptMatch scriptMatch = new ScriptMatch(element, aspect, absoluteMatches);
        matches.add(scriptMatch);
      }
      
      return matches;
    }
    
  }
  
  /**
   * Handles database wizard and SQL aspects, where the text is not a script. Every 'in.' accessor
   * chain inside it is searched as its own small script.
   */
  static class InputVariableAccessorAspectStrategy extends ScriptAspectMatchStrategy {

    /**
     * Group 1 is 'in' followed by one or more '.name' parts made of lowercase letters only. A
     * non-word character must come before it, so an accessor at index 0 or one like 'join.x' is
     * not found, and 'in.firstName' yields only 'in.first'.
     */
    private static final Pattern IN_VARIABLE_ACCESSOR = Pattern.compile("\\W(in(\\.[a-z]+)+)");
    
    @Override
    boolean canMatch(BaseElement processElement, String aspect) {
      if (Aspects.DB_WIZARD.equals(aspect) || Aspects.DB_SQL.equals(aspect)) {
        return true;
      }
      
      return false;
    }

    @Override
    List<ScriptMatch> getMatches(BaseElement element, String aspect, ScriptEnvironment env) {
      List<ScriptMatch> matches = new ArrayList<>();
      
      String rawInscription = getAspectValue(element, aspect);
      Matcher matcher = IN_VARIABLE_ACCESSOR.matcher(rawInscription);
      while (matcher.find()) {
        String embeddedScript = matcher.group(1);
        for (Integer inScriptMatch : findScriptMatches(embeddedScript, env)) {
          // Each single quote before the accessor adds one to the offset. Example: in "'a'
          // in.name" group 1 starts at 4 after two quotes, so a hit at 0 becomes 6.
          String textBeforeMatch = rawInscription.substring(0, matcher.start(1));
          int singleQuoteCount = StringUtils.countMatches(textBeforeMatch, "'");
          int fullOffset = inScriptMatch + matcher.start(1) + singleQuoteCount;
          // Every hit becomes its own ScriptMatch with a single offset.
          matches.add(new ScriptMatch(element, aspect, Arrays.asList(fullOffset)));
        }
      }
      return matches;
    }
    
  }
  
}
