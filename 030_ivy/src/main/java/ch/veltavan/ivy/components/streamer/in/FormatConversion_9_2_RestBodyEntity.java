/*
 * Applies REST client call body conversions. A bodyEntity value becomes a "param = ..." script in
 * the body object code aspect and is not passed on. A non-blank raw body sets the input type to
 * RAW when none is set, and a form body gets the form URL-encoded media type when none is set.
 * Every other aspect, and these two as well, is then handed to the 9.3 start sub tags conversion
 * and its parents.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.zports.ZTextPortReader;
import ch.veltavan.ivy.process.acl.zports.ZTextPortWriter;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 9.2 -> 9.3
 * Distinct aspect bodyEntity, bodyRaw use
 */
public class FormatConversion_9_2_RestBodyEntity extends FormatConversion_9_3_StartSubTags
{
  private static final String ASPECT_BODY_ENTITY = "bodyEntity".intern();
  private static final String PARAM = "param";

  FormatConversion_9_2_RestBodyEntity(AbstractFileInParser parser) {
    super(parser);
  }

  @Override
  SpecsCommand textCommandReplacement(ZField field, String aspect, String oldValue) {

    if (ZClassType.REST_CLIENT_CALL.getZClassId().equals(field.getZClass().getClassId())) {

      // Returning here ends the chain for bodyEntity, so no parent conversion sees this aspect.
      if (ASPECT_BODY_ENTITY.equals(aspect)) {
        String newScript = assignToParam(oldValue);
        return new ZFTextCommand(field,
                Aspects.RestClientCall.BODY_OBJECT_CODE, newScript, getZFacade());
      }

      // No return follows these two checks. The side writes are made, and the aspect still goes
      // through the parent chain below.
      if (Aspects.RestClientCall.BODY_RAW.equals(aspect)
              && StringUtils.isNotBlank(oldValue)) {
        emptyToRawIn(field);
      }
      if (Aspects.RestClientCall.BODY_FORM.equals(aspect)) {
        enforceFormMediaType(field);
      }
    }
    return super.textCommandReplacement(field, aspect, oldValue);
  }

  /**
   * Turns an expression into an assignment: "foo()" becomes "param = foo();". The test uses the
   * trimmed text only, so "x; " stays "param = x; " with no second semicolon.
   */
  private static String assignToParam(String oldValue) {
    StringBuilder script = new StringBuilder()
            .append(PARAM)
            .append(" = ")
            .append(oldValue);

    if (!oldValue.trim().endsWith(";")) {
      script.append(";");
    }
    return script.toString();
  }

  /**
   * Sets the body input type to RAW if no input type is set yet.
   *  @param field rest client call
   */
  private void emptyToRawIn(ZField field) {
    // A missing aspect reads as "", and isBlank treats that the same as whitespace.
    String inType = new ZTextPortReader(field).getAspect(Aspects.RestClientCall.BODY_INPUT_TYPE, "");
    if (StringUtils.isBlank(inType)) {
      new ZTextPortWriter(getZFacade(),field)
              .setAspect(Aspects.RestClientCall.BODY_INPUT_TYPE, "RAW");
    }
  }

  /**
   * Sets the form url encoded media type on form bodies that have no media type yet.
   *  @param field rest client call
   */
  private void enforceFormMediaType(ZField field) {
    ZTextPortReader restReader = new ZTextPortReader(field);
    String inType = restReader.getAspect(Aspects.RestClientCall.BODY_INPUT_TYPE, "");
    String mediaType = restReader.getAspect(Aspects.RestClientCall.BODY_MEDIA_TYPE, "");
    // The check is case-sensitive, so only the exact input type "FORM" adds the media type. An
    // existing non-blank media type is never overwritten.
    if (Objects.equals(inType, "FORM") && StringUtils.isBlank(mediaType)) {
      new ZTextPortWriter(getZFacade(), field)
          .setAspect(Aspects.RestClientCall.BODY_MEDIA_TYPE, "application/x-www-form-urlencoded");
    }
  }

}
