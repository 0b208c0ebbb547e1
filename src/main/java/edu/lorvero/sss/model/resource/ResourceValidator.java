/*
 * Checks a Resource with its own rules and then with one validator for each of its components,
 * gathering every failure into one list. The inherited validation runs the two checks built by
 * makeValidationList. validate() then picks a tuning validator by telescope type and a backend
 * validator by each backend's runtime class. Any component validator that is a
 * ResourceComponentValidator gets the whole Resource first. Each displayable component failure is
 * tagged with the Resource's name before it joins the inherited failures list.
 */
package edu.lorvero.sss.model.resource;

import edu.lorvero.sss.model.resource.evla.EvlaAntennaElectronicsValidator;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfigurationValidator;
import edu.lorvero.sss.model.resource.vla.VlaConfiguration;
import edu.lorvero.sss.model.resource.vla.VlaConfigurationValidator;
import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationFailure;
import edu.lorvero.sss.validation.ValidationPurpose;
import edu.lorvero.sss.validation.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

/**
 * A Resource is composed of components (the AntennaElectronics and one or more TelescopeBackends),  
 * each of which have attributes that can be validated.  The ResourceValidator checks the validity of 
 * the Resource as a whole, as well as of its components.
 */
public class ResourceValidator extends AbstractValidator<Resource>
  {
    /**
     * Tuning validators keyed by telescope type; a telescope with no entry gets no
     * antenna-electronics check in validate().
     */
    private Map<TelescopeType, Validator> tuningSpecValidators = new HashMap<TelescopeType, Validator>();

    public ResourceValidator()
      {
        super(ResourceValidator.class.getName(), Resource.class);
        // The EVLA and the VLA share the EVLA electronics, which report their tuning problems.
        tuningSpecValidators.put(TelescopeType.EVLA, new EvlaAntennaElectronicsValidator());
        // Each telescope type gets its own instance, so setResource on one does not change what
        // the other holds.
        tuningSpecValidators.put(TelescopeType.VLA, new EvlaAntennaElectronicsValidator());
      }

    @Override
    protected List<Validation<Resource>> makeValidationList(ValidationPurpose purpose)
      {
        // Both checks read the inherited target and purpose when they run, so they are built per
        // purpose and not shared.
        List<Validation<Resource>> validations = new ArrayList<Validation<Resource>>();
        validations.add(new TelescopeReceiverComboValidation(this, purpose));
        validations.add(new BackendNameValidation(this, purpose));

        return validations;
      }
    
    @Override
    protected void validate()
    {
      // The Resource-level checks run first; component failures are then appended after theirs in
      // the same failures list.
      super.validate();
      
      // Now for each of the Resource's components...
      
      TelescopeType telescope = target.getTelescope();
      // A telescope type missing from the map yields null here, and the tuning step is skipped.
      Validator tsValidator = tuningSpecValidators.get(telescope);
      if (tsValidator != null)
      {
        // The Resource must be set before validate, since the validator instance is reused across
        // calls and would otherwise keep the Resource from an earlier call.
        if (tsValidator instanceof ResourceComponentValidator)
          ((ResourceComponentValidator)tsValidator).setResource(target);
        
        List<ValidationFailure> tuningFailures = tsValidator.validate(target.getAntennaElectronics(), purpose);
          
        // Customize the failure messages to show to which Resource the failure applies.
        for (ValidationFailure tuningFailure : tuningFailures)
        {
          // Only displayable failures are renamed; for a Resource named C1 a message M becomes M
          // [Configuration "C1"].
          if (tuningFailure.isDisplayable())
            tuningFailure.setDisplayMessage(tuningFailure.getDisplayMessage() + " [Configuration \"" + target.getName() + "\"]");
        }
        failures.addAll(tuningFailures);
      }
      
      // A new validator is made for each backend, so no state carries over between backends; a
      // backend of any other class is not checked.
      for (TelescopeBackend tbe : target.getBackends())
      {
        Validator tbeVal = null;
        if (tbe instanceof VlaConfiguration)
        {
          tbeVal = new VlaConfigurationValidator();
        }
        else if (tbe instanceof EvlaWidarConfiguration)
        {
          tbeVal = new EvlaWidarConfigurationValidator();
        }

        if (tbeVal != null)
        {
          if (tbeVal instanceof ResourceComponentValidator)
            ((ResourceComponentValidator)tbeVal).setResource(target);
          
          // Backend failures are tagged the same way as tuning failures and appended after them.
          List<ValidationFailure> backendFailures = tbeVal.validate(tbe, purpose);
            
          // Customize the failure messages to show to which Resource the failure applies.
          for (ValidationFailure beFailure : backendFailures)
          {
            if (beFailure.isDisplayable())
              beFailure.setDisplayMessage(beFailure.getDisplayMessage() + " [Configuration \"" + target.getName() + "\"]");
          }
          failures.addAll(backendFailures);
        }
      }
    }
    
    /**
     * Fails when an active receiver is not offered by the Resource's telescope, or when two or
     * more valid receivers do not exactly match one of the telescope's allowed combinations.
     */
    class TelescopeReceiverComboValidation extends Validation<Resource>
      
      {
        /**
         * Both sets are filled by passesTest and read by displayMessage, so displayMessage is only
         * meaningful after a failing passesTest.
         */
        Set<ReceiverBand> invalidReceivers;
        Set<ReceiverBand> invalidCombo;

        protected TelescopeReceiverComboValidation(AbstractValidator<Resource> validationContainer, ValidationPurpose reasonForValidation)
          {
            super(validationContainer, reasonForValidation);
            this.severity = FailureSeverity.ERROR;
            invalidReceivers = new HashSet<ReceiverBand>();
            invalidCombo = new HashSet<ReceiverBand>();
          }

        @Override
        protected boolean passesTest()
          {
            boolean passes = true;

            // Cleared on each run so receivers from an earlier run cannot show up in a later
            // message.
            invalidReceivers.clear();
            invalidCombo.clear();

            // All the selected receivers must be valid for the telescope 
            SortedSet<ReceiverBand> selectedReceivers = target.getAntennaElectronics().getActiveReceivers();
            TelescopeType telescope = target.getTelescope();
            Set<ReceiverBand> validReceivers = telescope.getReceivers();
            for (ReceiverBand rb : selectedReceivers)
              {
                if (!validReceivers.contains(rb))
                  {
                    passes = false;
                    invalidReceivers.add(rb);
                  }
              }

            // All the selected receivers must also be a "valid combination" supported by the telescope
            if (passes && (selectedReceivers.size() > 1))
              {
                // The combination test runs only when every receiver is valid and there are at
                // least two, so no receivers or one valid receiver always pass.
                passes = false;
                for (Set<ReceiverBand> validCombo : telescope.getValidReceiverCombinations())
                  {
                    // Set equality needs exactly the same members: active {A, B} against allowed
                    // combinations [{A, B, C}] fails, and all of A and B go into invalidCombo.
                    if (selectedReceivers.equals(validCombo))
                      {
                        passes = true;
                        break;
                      }
                  }

                if (! passes)
                  invalidCombo.addAll(selectedReceivers);
              }

            return passes;
          }

        @Override
        protected String displayMessage()
          {
            StringBuilder msg = new StringBuilder();
            // Bad receivers take priority over a bad combination, matching the order in which
            // passesTest checks them.
            if (invalidReceivers.size() > 0)
              {
                msg.append("You selected the following receivers to use with the ");
                msg.append(target.getTelescope()).append(" telescope:");
                for (ReceiverBand rb : target.getAntennaElectronics().getActiveReceivers())
                  msg.append(' ').append(rb).append(',');
                // Each receiver is written as " X,", so the last comma is swapped for ". ": " L,
                // C," ends as " L, C. ".
                int msgLen = msg.length();
                msg.replace(msgLen - 1, msgLen, ". ");
                msg.append("However, the following receivers are not allowed with that telescope:");
                for (ReceiverBand rb : invalidReceivers)
                  msg.append(' ').append(rb).append(',');
                msgLen = msg.length();
                msg.replace(msgLen - 1, msgLen, ". ");
                msg.append("Please remove the disallowed receivers.");
              }
            else if (invalidCombo.size() > 0)
              {
                msg.append("You selected the following receivers to use with the ");
                msg.append(target.getTelescope()).append(" telescope:");
                for (ReceiverBand rb : target.getAntennaElectronics().getActiveReceivers())
                  msg.append(' ').append(rb).append(',');
                int msgLen = msg.length();
                msg.replace(msgLen - 1, msgLen, ". ");
                msg.append("However, this combination is not allowed with that telescope. ");
                msg.append("Please adjust your selection.");
              }
            else
              {
                // Reached only if neither set was filled, which a failing passesTest does not
                // leave.
                msg.append("A validation failure relating to the combination of ")
                   .append("telescope and receiver(s) was detected, but the nature ")
                   .append("of the failure is unknown.  Contact NRAO.");
              }
            return msg.toString();
          }

      }
    
    /**
     * Fails only for the CERTIFY_READY_TO_USE purpose, when the Resource has no backends or its
     * first backend is named CorrelatorName.VLA; later backends are not checked.
     */
    class BackendNameValidation extends Validation<Resource>
    {
      /**
       * Records which of the two failure reasons applied, for displayMessage.
       */
      private boolean emptyBackends = false;

      protected BackendNameValidation(AbstractValidator<Resource> validationContainer, ValidationPurpose reasonForValidation)
      {
        super(validationContainer, reasonForValidation);
        this.severity = FailureSeverity.ERROR;
      }

      @Override
      protected boolean passesTest()
      {
        boolean passes = true;
        emptyBackends = false;

        // For any other purpose the check always passes.
        if (ValidationPurpose.CERTIFY_READY_TO_USE.equals(purpose))
        {
          // A ready-to-use resource needs a backend, and the first one may not be the VLA correlator.
          List<TelescopeBackend> bes = target.getBackends();
          emptyBackends = bes.isEmpty();
          // The empty test is made first so that get(0) is never called on an empty list.
          passes = !emptyBackends && !CorrelatorName.VLA.equals(bes.get(0).getName());
        }

        return passes;
      }

      @Override
      protected String displayMessage()
      {
        StringBuilder msg = new StringBuilder();
        msg.append("You cannot use resource '");
        msg.append(target.getName());
        msg.append("' because the EVLA does not support ");
        // The wording is chosen from the emptyBackends flag set by the last passesTest.
        if (emptyBackends)
          msg.append("resources with unspecified backends.");
        else
          msg.append("the VLA Correlator any longer.");

        return msg.toString();
      }

    }
  }
