/*
 * Rewrites the tuple parameter declarations of callable start elements, user dialog elements and
 * caller elements, so that each declaration uses a fixed tuple name: "param" for input and
 * "result" for output. Each Signature ties an element type to the aspects it rewrites.
 * textCommandReplacement tries them in order and otherwise delegates to the superclass.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.event.start.value.TupleVariablesConverter;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FormatConversion_7_5_SignatureParams extends FormatConversion_9_2_RestBodyEntity
{
  private static final String RESULT = "result";
  private static final String PARAM = "param";
  /**
   * Each element type appears only once, so at most one Signature matches a field. START_REQUEST
   * registers only the input aspect. Its output declaration is therefore never rewritten here.
   */
  private final List<Signature> convertables = Arrays.asList(new
            Signature(ZClassType.START_SUB).register(Aspects.INPUT_PARAMETER_DECL, PARAM).
            register(Aspects.OUTPUT_PARAMETER_DECL, RESULT),
          new Signature(ZClassType.START_WS).register(Aspects.INPUT_PARAMETER_DECL, PARAM).
            register(Aspects.OUTPUT_PARAMETER_DECL, RESULT),
          new Signature(ZClassType.START_REQUEST).register(Aspects.INPUT_PARAMETER_DECL, PARAM),
          new Signature(ZClassType.USER_DIALOG_INIT_START).register(Aspects.USER_DIALOG_METHOD_IN_PARAMETER_DECL, PARAM).
            register(Aspects.USER_DIALOG_METHOD_OUT_PARAMETER_DECL, RESULT),
          new Signature(ZClassType.USER_DIALOG_METHOD_START).register(Aspects.USER_DIALOG_METHOD_IN_PARAMETER_DECL, PARAM).
            register(Aspects.USER_DIALOG_METHOD_OUT_PARAMETER_DECL, RESULT),
          new Signature(ZClassType.CALL_SUB).register(Aspects.REQUEST_ACTION_DECL, PARAM),
          new Signature(ZClassType.TRIGGER).register(Aspects.REQUEST_ACTION_DECL, PARAM),
          new Signature(ZClassType.USER_DIALOG).register(Aspects.REQUEST_ACTION_DECL, PARAM),
          new Signature(ZClassType.USER_TASK).register(Aspects.REQUEST_ACTION_DECL, PARAM));
  
  FormatConversion_7_5_SignatureParams(AbstractFileInParser parser)
  {
    super(parser);
  }

  @Override
  SpecsCommand textCommandReplacement(ZField field, String aspect, String tupleDecl)
  {
    for (Signature convertable : convertables)
    {
      if (convertable.matchesType(field))
      {
        String migratedDecl = convertable.simplify(aspect, tupleDecl);
        if (migratedDecl != null)
        {
          // A rewritten declaration returns at once, without calling super. The conversions higher
          // up the chain never see this aspect for that field.
          return new ZFTextCommand(field, aspect, migratedDecl, this.getZFacade());
        }
      }
    }
    
    return super.textCommandReplacement(field, aspect, tupleDecl);
  }
  
  private static class Signature
  {
    private final ZClassType zType;
    private final Map<String, String> aspectToTuple = new HashMap<>();

    public Signature(ZClassType type)
    {
      this.zType = type;
    }
    
    public Signature register(String aspect, String tupleName)
    {
      this.aspectToTuple.put(aspect, tupleName);
      return this;
    }
    
    public boolean matchesType(ZField field)
    {
      // Elements are matched by comparing class ids, not ZClass instances.
      return Objects.equals(field.getZClass().getClassId(), zType.getZClassId());
    }
    
    public String simplify(String aspect, String oldDeclaration)
    {
      // An aspect that is not registered for this type yields null, and the caller falls through
      // to super.
      String tupleName = aspectToTuple.get(aspect);
      if (tupleName != null)
      {
        // A declaration that lacks either "<" or ">" is left to later conversions, not parsed.
        boolean hasTupleBrace = oldDeclaration.contains("<") && oldDeclaration.contains(">");
        if (!hasTupleBrace)
        {
          return null;
        }
        List<VariableDesc> params = TupleVariablesConverter.parseTupleParameters(oldDeclaration, "");
        String simpleAspect = TupleVariablesConverter.createTuple(params, tupleName);
        // If rebuilding gives back the same text, null is returned, so no command is issued for a
        // declaration that is already in the new form.
        if (!oldDeclaration.equals(simpleAspect))
        {
          return simpleAspect;
        }
      }
      return null;
    }
    
  }
  
}
