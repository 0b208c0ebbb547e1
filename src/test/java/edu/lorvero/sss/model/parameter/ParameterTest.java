/*
 * Builds Parameter objects and runs them through ParameterFilter and ParameterValidator. The
 * filter picks parameters by regular expressions on entity and band. The validator returns
 * failures whose first message and severity the tests compare as one string.
 */
package edu.lorvero.sss.model.parameter;

import static org.junit.Assert.*;

import edu.lorvero.sss.validation.ValidationFailure;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;

public class ParameterTest
{
   /**
    * Fills every field, including a non-null modifier, so that any failure comes only from the
    * entity, name, value or band a test passes in.
    */
   private static Parameter param (String entity, String name, String value, String band)
   {
      Parameter p = new Parameter();
      p.setEntity(entity);
      p.setParameterName(name);
      p.setValue(value);
      p.setBand(band);
      p.setEffectiveDate(new Date(0));
      p.setVersion(1);
      p.setModifiedBy("obs");
      return p;
   }

   /**
    * Only the first failure is reported, and an empty string means the parameter passed.
    */
   private static String failures (Parameter p, ValidationPurpose purpose)
   {
      List<ValidationFailure> found = new ParameterValidator().validate(p, purpose);
      return found.isEmpty() ? "" : found.get(0).getDisplayMessage() + " " + found.get(0).getSeverity();
   }

   /** Parameters are picked by entity, name and band patterns, then validated against their rules. */
   @Test public void filtersAndValidatesParameters ()
   {
      List<Parameter> all = new ArrayList<Parameter>();
      all.add(param("EA07", "LOCATION", "N72", null));
      all.add(param("N72", "X", "-1601.5", null));
      all.add(param("EA07", "FOCUS", "0.2", "X"));
      ParameterFilter filter = new ParameterFilter();
      // "^EA..$" matches EA07 but not N72, so the N72 parameter drops out on entity.
      filter.setEntityPattern(Pattern.compile("^EA..$"));
      // With the blank band pattern, the null-band LOCATION entry passes and FOCUS, which has band
      // "X", is left out.
      filter.setBandPattern(ParameterFilter.BLANK_PATTERN);
      List<Parameter> picked = new ArrayList<Parameter>();
      for (Parameter p : all)
         if (filter.allows(p))
            picked.add(p);
      assertEquals(1, picked.size());
      assertEquals("LOCATION", picked.get(0).getParameterName());
      filter.setBandPattern(Pattern.compile("[XU]"));
      // Under "[XU]" the null band no longer matches, and a null parameter is blocked rather than
      // throwing.
      assertTrue(filter.allows(all.get(2)) && filter.blocks(all.get(0)) && filter.blocks(null));

      for (Parameter p : all)
         assertEquals("", failures(p, ValidationPurpose.CERTIFY_READY_TO_USE));
      // After validation, the X parameter of entity N72 carries rule PADX.
      assertEquals(ParameterRule.PADX, all.get(1).getParameterRule());
   }

   /** Each rule a value breaks gives its message, an error only when certifying ready to use. */
   @Test public void validationReportsTheBrokenRule ()
   {
      assertEquals("the band is required and not provided ERROR",
                   failures(param("EA07", "FOCUS", "0.2", ""), ValidationPurpose.CERTIFY_READY_TO_USE));
      // Band names are case sensitive: "X" passes, but "x" is unknown.
      assertEquals("the band is unknown ERROR",
                   failures(param("EA07", "FOCUS", "0.2", "x"), ValidationPurpose.CERTIFY_READY_TO_USE));
      // "0758" fails because 8 isn't an octal digit.
      assertEquals("illegal value is set, expected an octal integer ERROR",
                   failures(param("EA07", "DCS", "0758", null), ValidationPurpose.CERTIFY_READY_TO_USE));
      assertEquals("illegal value is set, expected a pad name ERROR",
                   failures(param("EA07", "LOCATION", "EA08", null), ValidationPurpose.CERTIFY_READY_TO_USE));
      assertEquals("illegal value is set, expected an array configuration ERROR",
                   failures(param("SETUP", "ARRAYCONFIG", "Z", null), ValidationPurpose.CERTIFY_READY_TO_USE));
      // DCS is valid for EA07 but not for entity N72.
      assertEquals("the parameter name is unknown ERROR",
                   failures(param("N72", "DCS", "7", null), ValidationPurpose.CERTIFY_READY_TO_USE));
      // An unknown entity is only a WARNING when the purpose is SAVE_IN_REPOSITORY.
      assertEquals("the entity is unknown WARNING",
                   failures(param("VLA1", "X", "1", null), ValidationPurpose.SAVE_IN_REPOSITORY));
      Parameter blank = param("EA07", "WGCHAN", "3", null);
      blank.setModifiedBy(null);
      assertEquals("the modified by field is empty ERROR", failures(blank, ValidationPurpose.CERTIFY_READY_TO_USE));
   }
}
