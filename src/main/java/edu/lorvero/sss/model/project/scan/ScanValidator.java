/*
 * Validates a scan and the resources attached to it. `validate` runs the inherited checks and then
 * appends every non-null resource's own failures for the same purpose. `makeValidationList` builds
 * nine fixed checks, and adds a subarray-resource check only when the scan's scheduling block
 * exists, is normal and uses subarrays. Each check is an inner `Validation` that sets its severity
 * in its constructor, decides pass or fail in `passesTest` and explains itself in
 * `displayMessage`. The two pulsar checks share `hasWidar`, and `PhaseBinPacking` keeps the
 * message produced by `passesTest` for `displayMessage` to return.
 */
package edu.lorvero.sss.model.project.scan;

import ca.selmetor.widar.jaxb.vci.StationPackType;

import edu.lorvero.sss.measure.TimeDuration;
import edu.lorvero.sss.measure.TimeOfDay;
import edu.lorvero.sss.model.resource.CorrelatorName;
import edu.lorvero.sss.model.resource.Pulsar;
import edu.lorvero.sss.model.resource.PulsarPhaseBinning;
import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.model.resource.TelescopeBackend;
import edu.lorvero.sss.model.resource.TuningSpecification;
import edu.lorvero.sss.model.resource.evla.EvlaWidarConfiguration;
import edu.lorvero.sss.model.resource.evla.WidarBasebandPhaseBinModel;
import edu.lorvero.sss.model.source.ParFileTempo;
import edu.lorvero.sss.model.source.Source;
import edu.lorvero.sss.model.tempo.PhaseBinModelGenerator;
import edu.lorvero.sss.validation.AbstractValidator;
import edu.lorvero.sss.validation.DataNotEnteredValidation;
import edu.lorvero.sss.validation.FailureSeverity;
import edu.lorvero.sss.validation.Validation;
import edu.lorvero.sss.validation.ValidationPurpose;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

public abstract class ScanValidator<S extends Scan>
    extends AbstractValidator< S >
{
    protected ScanValidator( String validatorName, Class< S > targetClass )
    {
        super( validatorName, targetClass );
    }

    @Override
    protected void validate()
    {
        // The inherited checks run first, so resource failures are added after them in the same
        // `failures` list.
        super.validate();

        List< Resource > resources = ((Scan) getTarget()).getResources();

        for( Resource resource : resources )
        {
            // Null entries in the resource list are skipped instead of being validated.
            if (resource != null) {
                failures.addAll(resource.getValidator().validate(resource, getPurpose()));
            }
        }
    }

    @Override
    protected List<Validation<S>> makeValidationList( ValidationPurpose purpose )
    {
        List<Validation<S>> validations = new ArrayList<Validation<S>>();
        validations.add( new HasName              ( this, purpose ) );
        validations.add( new HasIntent            ( this, purpose ) );
        validations.add( new HasResource          ( this, purpose ) );
        validations.add( new HasValidTimeType     ( this, purpose ) );
        validations.add( new HasDurationOrTime    ( this, purpose ) );
        validations.add( new HasSource            ( this, purpose ) );
        validations.add( new SourceNameLengthMax  ( this, purpose ) );
        validations.add( new HasParFile           ( this, purpose ) );
        validations.add( new PhaseBinPacking      ( this, purpose ) );

        // The scheduling block is read when the list is built, so the subarray check is included
        // or left out based on the block's state at that moment. The null test comes first so
        // `isNormal` is never called on a missing block.
        if (((Scan) getTarget()).getSchedulingBlock() != null
                && ((Scan) getTarget()).getSchedulingBlock().isNormal() && ((Scan) getTarget()).getSchedulingBlock().isUsingSubarrays()) {
            validations.add(new HasValidSubarrayResource(this, purpose));
        }

        return validations;
    }

    /**
     * Informational only: this check fails only when the name is exactly the placeholder "[New
     * Scan]".
     */
    protected class HasName extends Validation< S >
    {
        public HasName( AbstractValidator< S > validationContainer, ValidationPurpose reasonForValidation )
        {
            super( validationContainer, reasonForValidation );
            severity = FailureSeverity.INFO;
        }

        @Override
        protected boolean passesTest()
        {
            return ! ((Scan) target).getName().equals( "[New Scan]" );
        }

        @Override
        protected String displayMessage()
        {
            // The message does not name the scan, so one text covers any number of unnamed scans.
            StringBuilder buff = new StringBuilder( "No name has been entered for one or more " );

            buff.append( "scans" );
            buff.append( ". While this will not prevent you from using" )
                .append( " these items, we suggest entering descriptive names." );

            return buff.toString();
        }

    }

    /**
     * A scan with no intents is an error when certifying the project ready to use, and only a
     * warning for any other purpose. The message text follows the same split.
     */
    protected class HasIntent extends Validation< S >
    {
        public HasIntent( AbstractValidator< S > validationContainer, ValidationPurpose reasonForValidation )
        {
            super( validationContainer, reasonForValidation );
            severity = reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE ? FailureSeverity.ERROR : FailureSeverity.WARNING;
        }

        @Override
        protected boolean passesTest()
        {
            return ((Scan) target).getIntents().size() > 0;
        }

        @Override
        protected String displayMessage()
        {
            StringBuilder buff = new StringBuilder( "Scan '" );

            buff.append( ((Scan) target).getName() )
                .append( "' has no intents listed.  " );

            if( purpose == ValidationPurpose.CERTIFY_READY_TO_USE )
            {
                buff.append( "A scan must have at least one intent listed" )
                    .append( " in order to be executed.  Please enter one or more" )
                    .append( " reasons for performing this scan, or remove this scan" )
                    .append( " from its loop." );
            }
            else
            {
                buff.append( "This is fine for now, but you will need to add at least" )
                    .append( " one intent to this scan before the" )
                    .append( " containing project is ready for execution." );
            }

            return buff.toString();
        }
    }

    protected class HasResource extends DataNotEnteredValidation<S>
    {
        public HasResource( AbstractValidator<S> validationContainer, ValidationPurpose reasonForValidation )
        {
            super( validationContainer, reasonForValidation, "scan", "resource", null );
        }

        @Override
        protected String getCurrentValue()
        {
            // The scan name is set on every call so the message names the scan currently being
            // checked.
            specificTargetName = ((Scan) target).getName();

            // A scan that reuses the prior scan's resource reports a fixed non-null text, even
            // though its own `getResource` may be null.
            if( ((Scan)target).getUseResourceOfPriorScan() )
            {
                return "using previous";
            }

            Resource rsrc = ((Scan)target).getResource();

            return rsrc == null ? null : rsrc.getName();
        }
    }
    
    /**
     * Reports the source's name, or null when the scan has no source, and records the scan name
     * for the message.
     */
    class HasSource extends DataNotEnteredValidation<S>
    {
        protected HasSource( AbstractValidator<S> validationContainer, ValidationPurpose reasonForValidation )
        {
            super( validationContainer, reasonForValidation, "scan", "source", null );
        }

        @Override
        protected String getCurrentValue()
        {
            specificTargetName = ((Scan) target).getName();
            Source src = ((Scan) target).getSource();

            return src == null ? null : src.getName();
        }
    }
    
    /**
     * The field name passed up is empty because the real field name depends on the scan's time
     * type, and `updateNamesAndDefaultValue` fills it in on each call.
     */
    protected class HasDurationOrTime extends DataNotEnteredValidation<S>
    {
        public HasDurationOrTime( AbstractValidator<S> validationContainer, ValidationPurpose reasonForValidation )
        {
            super( validationContainer, reasonForValidation, "scan", "", null );
        }

        @Override
        protected String getCurrentValue()
        {
            updateNamesAndDefaultValue();

            ScanTimeSpecification spec  = ((Scan) target).getTimeSpec();
            String                currVal;

            // The value is read according to the spec. A length of time gives the duration's
            // value, UT gives the Date's text, and anything else gives the LST time of day. A
            // missing value falls back to the default, so for `DURATION_UT` with no duration the
            // result is "0.0".
            if( spec.isLengthOfTime() )
            {
                TimeDuration duration = spec.getDuration();

                currVal = duration == null ? defaultValue : duration.getValue().toString();
            }
            else if( spec.isUniversalTime() )
            {
                Date time = spec.getTime();

                currVal = time == null ? defaultValue : time.toString();
            }
            else
            {
                TimeOfDay tod = spec.getLst();

                currVal = tod == null ? defaultValue : tod.toString();
            }

            return currVal;
        }

        private void updateNamesAndDefaultValue()
        {
            specificTargetName  = ((Scan) target).getName();
            ScanTimeType        timeType    = ((Scan) target).getTimeSpec().getTimeType();

            fieldName           = timeType.toString();
            // The field name is the time type's label, for example "Stop Time (UT)". Duration
            // types default to "0.0", and point-in-time types default to null.
            defaultValue        = timeType.isDuration() ? "0.0" : null;
        }
    }

    protected class HasValidTimeType extends Validation< S >
    {
        public HasValidTimeType( AbstractValidator< S > validationContainer, ValidationPurpose reasonForValidation )
        {
            super( validationContainer, reasonForValidation );
            this.severity = FailureSeverity.ERROR;
        }

        @Override
        protected boolean passesTest()
        {
            boolean passes = true;

            // The check only restricts when certifying ready to use, and for any other purpose
            // every time type passes.
            if( ValidationPurpose.CERTIFY_READY_TO_USE.equals( this.purpose ) )
            {
                switch( ((Scan)target).getTimeSpec().getTimeType() )
                {
                // Only the two start types fail. Stop, on-source and duration types fall through
                // with `passes` still true.
                case START_LST:
                case START_UT:
                    passes = false;
                }
            }

            return passes;
        }

        @Override
        protected String displayMessage()
        {
            return "The 'Start' time type is currently disabled.  Please select a different timing option for Scan '"
                +  ((Scan) container.getTarget()).getName()
                + "'.";
        }
    }
    
        /**
         * A warning that passes when the scan has no source or the source name has at most 14
         * characters. A 15-character name fails, and 14 is repeated in the message, so both places
         * must change together.
         */
        class SourceNameLengthMax extends Validation< S >
    {
        protected SourceNameLengthMax( AbstractValidator< S > validationContainer, ValidationPurpose reasonForValidation )
        {
            super( validationContainer, reasonForValidation );
            severity = FailureSeverity.WARNING;
        }

        @Override
        protected boolean passesTest()
        {
            Source  src     = ((Scan) target).getSource();

            return  src == null ||
                    src.getName().length() <= 14;
        }

        @Override
        protected String displayMessage()
        {
            StringBuilder buff = new StringBuilder( "The name of the source used in scan '" );

            buff.append( ( (Scan) target ).getName() )
                .append( "' is longer than the " );

            buff.append( 14 )
                .append( " characters suggested by AIPS.  " );

            buff.append( "This software will truncate the source name to comply with the AIPS limit. " );
            buff.append( "You should consider renaming the source and then reimporting it to this scan." );

            return buff.toString();
        }

    }
 
    class HasValidSubarrayResource extends Validation< S >
    {
        /**
         * The resource, its name and the baseband name are captured once here, when the list is
         * built. A resource changed later is not seen by `passesTest` unless the list is rebuilt.
         */
        protected HasValidSubarrayResource( AbstractValidator< S > validationContainer, ValidationPurpose reasonForValidation )
        {
            super( validationContainer, reasonForValidation );
            if (!((Scan) target).getUseResourceOfPriorScan()) {
                resource = ((Scan)target).getResource();
                if (resource != null) {
                    name = resource.getName();
                    List<TelescopeBackend> teleEnds = resource.getBackends();
                    // The baseband name is read only from the first tuning spec of the first
                    // backend's signal source. It stays null when there are no backends or that
                    // signal source has no tuning specs.
                    if (teleEnds != null && !teleEnds.isEmpty()
                            && !teleEnds.get(0).getSignalSource().getTuningSpecs().isEmpty()) {
                        bbnames = teleEnds.get(0).getSignalSource().getTuningSpecs().get(0).getName(); 
                    }
                }
            }
            severity = FailureSeverity.ERROR;	    	
        }

        Resource resource = null;
        String bbnames = null;
        String name = null;
        
        @Override
        protected boolean passesTest()
        {
            boolean test = false;
            // The check passes when the scan reuses the prior scan's resource, or when the
            // captured name contains "A0/C0" or "B0/D0". A null name fails, so a resource with no
            // backends fails.
            if (((Scan) target).getUseResourceOfPriorScan() ||
            		    (bbnames != null && (bbnames.contains("A0/C0") || bbnames.contains("B0/D0")))) {
            	test = true;
            }
            return test;
        }

        @Override
        protected String displayMessage()
        {
            StringBuilder str   = new StringBuilder();
            // `getSchedulingBlock` is non-null here because this check is only added to the list
            // when the block exists.
            List<ScanLoopElement> list = ((Scan) target).getSchedulingBlock().getScanLoop().getElements();
            
    		str.append("The resource '")
    		   .append(name).append("' used in scan '")
    		   .append(((Scan) target).getName()).append("' of subarray ");
            // The name of every scan-loop element whose text contains this scan's text is
            // appended, each followed by a comma and a space. The message can therefore list
            // several elements, or none.
            for (int i = 0; i < list.size(); i++) {
            	if (list.get(i).toString().contains(((Scan) target).toString())) {
            		str.append("'").append(((Scan) target).getSchedulingBlock().getScanLoop().getElement(i).getName()).append("', ");
            	}
            }
            str.append("is not a valid subarray resource. ").append("A valid subarray resource has only A0/C0 and B0/D0 basebands. ");
            
            return str.toString();
        }
    }

    /**
     * Only a resource of a telescope with a WIDAR correlator has pulsar settings to check.
     */
    private static boolean hasWidar(Resource rsrc) {
        // A null resource returns false before `getTelescope` is called.
        return rsrc != null && rsrc.getTelescope().getBackendTypes().contains(CorrelatorName.WIDAR);
    }

        /**
         * An error-level check that a pulsar setup needing a par file has valid par file contents
         * on the scan's source.
         */
        class HasParFile extends Validation< S >
    {
        protected HasParFile( AbstractValidator< S > validationContainer, ValidationPurpose reasonForValidation )
        {
            super( validationContainer, reasonForValidation );
            severity = FailureSeverity.ERROR;
        }

        @Override
        protected boolean passesTest()
        {
             Resource rsrc = ((Scan)target).getResource();

             boolean validPar = true;
             
             if (hasWidar(rsrc)) {
                 // The WIDAR backend is cast to `EvlaWidarConfiguration`, and a different backend
                 // class would throw ClassCastException.
                 EvlaWidarConfiguration config = (EvlaWidarConfiguration) rsrc.getBackend( CorrelatorName.WIDAR );
                 if (config != null) {
                     Pulsar spec        =  config.getPulsar();
                     boolean parCheckNeeded = false;
                     if (spec != null) {
                         // `&&` binds tighter than `||`, so the check is needed when (binning is
                         // on, or observing is on in fold mode) and the pulsar uses a par file.
                         // With binning off, observing on, fold mode off and a par file, no check
                         // is needed.
                         parCheckNeeded = (spec.isBinningEnabled() || 
                         spec.isObservingEnabled() && spec.getPulsarObserving().isFoldMode()) && spec.isParFile();
                     }
                     
                     if (parCheckNeeded) {  

                    	 Source source = ((Scan)target).getSource();
                    	 // A scan with no source has no par file to check, so it fails.
                    	 if (source == null) return false;
                    	 // A fresh parser is loaded with the source's par file text, and its
                    	 // validity becomes the result.
                    	 String parContents = source.getParFileContents();
                           ParFileTempo tempo = new ParFileTempo();
                           tempo.setParFileContents(parContents);
                           validPar = tempo.isValid();
                       
                     }
                 }
             }
             return validPar;
        }

        @Override
        protected String displayMessage()
        {
            StringBuilder buff = new StringBuilder( "The tempo par file for phase binning with scan " );
            buff.append( ((Scan) target).getName() ).append( " was not uploaded or is not valid." );

            return buff.toString();
        }
    }

    /**
     * An error-level check that the phase-bin width is not below the correlator's limit for the
     * station packing chosen for that width.
     */
    class PhaseBinPacking extends Validation< S >
    {
        protected PhaseBinPacking( AbstractValidator< S > validationContainer, ValidationPurpose reasonForValidation )
        {
            super( validationContainer, reasonForValidation );
            severity = FailureSeverity.ERROR;
        }
        private Optional<String> errMsg = Optional.empty();

        @Override
        protected boolean passesTest()
        {
            // The message is cleared first so a pass never shows an error left from an earlier
            // run.
            errMsg = Optional.empty();
             
            Resource rsrc = ((Scan)target).getResource();

            boolean validPacking = true;

            if (hasWidar(rsrc)) {
                EvlaWidarConfiguration config = (EvlaWidarConfiguration) rsrc.getBackend( CorrelatorName.WIDAR );
                if (config != null) {
                    Pulsar spec        =  config.getPulsar();
                    if ((spec != null) && spec.isBinningEnabled()) { //only check if phase binning is enabled
                        errMsg = validateNumBinsPacking(config);
                        if (errMsg.isPresent()) validPacking = false;
                    }
                }
            }
            return validPacking;
        }

        private Optional<String> validateNumBinsPacking(EvlaWidarConfiguration config) {

            final double MAX_PACK_MIN        = 0.000025; //25 microSec minimum
            final double TWO_COL_MIN         = 0.000050; //50 microSec minimum
            final double ONE_COL_MIN         = 0.0000125; //12.5 microSec minimum

            Optional<String> eMsg = Optional.empty();
            
            Pulsar spec        =  config.getPulsar();
            // The method returns empty by itself when there is no pulsar or binning is off, so it
            // does not depend on the caller's checks.
            if ((spec == null) || !spec.isBinningEnabled()) return eMsg;

            // The constant period is the default. A par-file pulsar replaces it with 1/freqRef
            // from a model built for the current time, so freqRef 100 gives a period of 0.01 s. A
            // freqRef of 0 keeps the constant period.
            double period = spec.getConstPeriod(); //for const pulsar

            if (spec.isParFile()) {
                //first generate binning model
                WidarBasebandPhaseBinModel pbm = PhaseBinModelGenerator.genPhaseBinModel((Scan)target, new Date());
                if (pbm != null) {
                    double freqRef = pbm.getFreqRef();
                    if (freqRef != 0)
                      period = 1.0/freqRef; //for dynamic par file pulsar
                } else {
                    // When no model can be built, this message is the result and the packing
                    // limits below are skipped.
                    eMsg = Optional.of("Unable to generate phase bin model");
                }
            }

            if (!eMsg.isPresent()) {
                PulsarPhaseBinning ppb = spec.getPulsarPhaseBinning();
                // Without phase-binning settings there is no width to test, and the result stays
                // empty.
                if (ppb != null) {
                    // The bin width is derived from the period and then picks the packing. For
                    // example, a 20 µs width fails under `MAX_PACK` (limit 25 µs) but passes under
                    // `ONE_PER_ROW_COLUMN` (limit 12.5 µs).
                    double binWidth = ppb.getBinWidth(period);
                    StationPackType sType = spec.getStationPackingFor(binWidth);
                    if (sType == StationPackType.MAX_PACK || sType == StationPackType.FOUR_PER_ROW_COLUMN) {
                        if (binWidth < MAX_PACK_MIN) {
                            String eMsg1 = "Bin width of " + binWidth + "s is less than the " + MAX_PACK_MIN + " s packing limit in the correlator.";
                            eMsg = Optional.of(eMsg1);
                        }
                    } else if (sType == StationPackType.TWO_PER_ROW_COLUMN) {
                        if (binWidth < TWO_COL_MIN) {
                            String eMsg1 = "Bin width of " + binWidth + "s is less than the " + TWO_COL_MIN + " s packing limit in the correlator.";
                            eMsg = Optional.of(eMsg1);
                        }
                    } else if (sType == StationPackType.ONE_PER_ROW_COLUMN || sType == StationPackType.MIN_PACK) {
                        if (binWidth < ONE_COL_MIN) {
                            String eMsg1 = "Bin width of " + binWidth + "s is less than the " + ONE_COL_MIN + " s packing limit in the correlator.";
                            eMsg = Optional.of(eMsg1);
                        }
                    } else {
                        if (binWidth < ONE_COL_MIN) {
                            String eMsg1 = "Bin width of " + binWidth + "s is less than " + ONE_COL_MIN + "s, the minimum allowed bin width.";
                            eMsg = Optional.of(eMsg1);
                        }
                    }
                }
            }

            return eMsg;
        } 
            
        @Override
        protected String displayMessage()
        {
            /* display error message generated above */
            String msg = "";

            // The method returns an empty string when `passesTest` produced no message, for
            // example if it has not run yet.
            if (errMsg.isPresent())
                msg = errMsg.get();

            return msg;
        }
    }
    
}
