/*
 * Validates a TippingScan by running a fixed list of scan-level checks and then checking each of
 * its tipping positions with a TippingPositionValidator. makeValidationList supplies the checks
 * for a given purpose. validate runs them through the inherited machinery and then adds the
 * failures found in the positions. UsesSkyFrequencies inspects the scan's hardware resource, and
 * it counts as an error only when certifying readiness for use.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.TelescopeBackend;
import edu.lorvero.sss.model.resource.vla.CorrelatorMode;
import edu.lorvero.sss.model.resource.vla.IFPair;
import edu.lorvero.sss.model.resource.vla.VlaConfiguration;
import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.DataNotEnteredValidation;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;
import edu.lorvero.sss.validation.Validator;

import java.util.ArrayList;
import java.util.List;

public class TippingScanValidator extends ScanValidator<TippingScan>
{
    private Validator tippingPositionValidator;
    
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    public TippingScanValidator() 
    {
        super(TippingScanValidator.class.getName(), TippingScan.class);
    }

    /**
     * Builds a new list on each call. Every check is bound to this validator and to the purpose,
     * and the purpose can set a check's severity.
     */
    protected List<Validation<TippingScan>> makeValidationList(ValidationPurpose purpose)
    {
        List<Validation<TippingScan>> validations = new ArrayList<Validation<TippingScan>>();
  
        validations.add(new HasName(this, purpose));
        validations.add(new HasIntent(this, purpose));
        validations.add(new HasResource(this, purpose));
        validations.add(new UsesSkyFrequencies(this, purpose));
        validations.add(new HasValidTimeType(this, purpose));
        validations.add(new HasDurationOrTime(this, purpose));
        
        return validations;
    }
    
    protected void validate()
    {
        super.validate(); 

        // make sure tipping positions are valid
        Validator tpVal = new TippingPositionValidator();
        // getElevations sorts the scan's own list in place by its tipping order, so validating
        // also reorders the scan's positions.
        for (TippingPosition tp : target.getElevations())
            failures.addAll(tpVal.validate(tp, purpose));   
    }
    

    /*
     * Tipping Scans are required to have at least ONE tipping position 
     */
    class HasPosition extends DataNotEnteredValidation<TippingScan>
    {
        /**
         * The "0" given here is the same text that getCurrentValue returns for a scan without
         * tipping positions.
         */
        protected HasPosition(AbstractValidator<TippingScan> validationContainer, 
                              ValidationPurpose reasonForValidation)
        {
            super(validationContainer, reasonForValidation, 
                  "tipping scan", "tipping position", "0");
        }
        
        /**
         * Records the scan's name before counting, so each check reports the scan's current name.
         */
        protected String getCurrentValue()
        {
            specificTargetName = target.getName();
            return Integer.toString(target.getElevations().size());
        }
    }
    
    
    class UsesSkyFrequencies extends Validation<TippingScan>
    {
        protected UsesSkyFrequencies(AbstractValidator<TippingScan> validationContainer, 
                                   ValidationPurpose reasonForValidation)
        {
            super(validationContainer, reasonForValidation);
            // Rest frequencies block certification but only warn for other purposes;
            // displayMessage adds a note in the warning case.
            severity = reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE ?
                       FailureSeverity.ERROR : FailureSeverity.WARNING;
        }
        
        /**
         * Passes when there is no resource or no backend, and looks only at the first backend. For
         * a VLA backend it fails when the correlator mode uses the AC or BD IF pair while that
         * pair is not on a sky frequency. For example, a mode that uses only AC, with AC on a rest
         * frequency, fails whatever BD holds.
         */
        public boolean passesTest() {
            Resource rsrc = target.getResource();
            if(rsrc == null) {
                return true;
            }            
            List<TelescopeBackend> backEnds = rsrc.getBackends();
            if(backEnds == null || backEnds.isEmpty()) {
                return true;
            }
            TelescopeBackend be = backEnds.get(0);
            if(be.getName().equals(CorrelatorName.VLA)) {
                VlaConfiguration conf = (VlaConfiguration)be;
                CorrelatorMode mode = conf.getCorrelatorMode();
                if(mode.uses(IFPair.AC) && !conf.isSkyFrequency(IFPair.AC)) {
                    return false;
                }
                if(mode.uses(IFPair.BD) && !conf.isSkyFrequency(IFPair.BD)) {
                    return false;
                }
            }
                return true;
        }
        
        public String displayMessage() 
        {
            StringBuilder msg = new StringBuilder("Tipping scan: ");
            msg.append(target.getName());
            msg.append(" is using a rest frequency as opposed to a sky frequency in its hardware configuration.");
            msg.append("  Rest frequencies are not allowed in tipping and pointing scans.");
            if(severity != FailureSeverity.ERROR)
                msg.append("  This is ok for now, but you will not be able to observe with this configuration.");
            return msg.toString(); 
        }       
    }     
    
    
    //////////////////////////////////////////////////////////////////////////////////////////////
}
