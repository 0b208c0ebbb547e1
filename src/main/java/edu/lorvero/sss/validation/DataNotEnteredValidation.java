/*
 * Fails when the value a subclass reads is null, empty or still equal to its default, and builds a
 * message naming the missing field. When no specific name is available, the message falls back to
 * the generic target name.
 */
package edu.lorvero.sss.validation;

public abstract class DataNotEnteredValidation<T> extends Validation<T> {

    protected String genericTargetName;
    protected String specificTargetName = null;
    protected String fieldName;
    protected String defaultValue;


    protected DataNotEnteredValidation(
        AbstractValidator<T> validationContainer,
        ValidationPurpose reasonForValidation,
        String genericNameOfTarget,
        String nameOfField,
        String defaultValueOfField
    ) {
        super( validationContainer, reasonForValidation );

        genericTargetName = genericNameOfTarget;
        fieldName = nameOfField;
        defaultValue = defaultValueOfField;
        // Missing data blocks use, so it is an ERROR when certifying readiness but only a WARNING
        // when saving.
        severity = (reasonForValidation == ValidationPurpose.CERTIFY_READY_TO_USE) ?
            FailureSeverity.ERROR : FailureSeverity.WARNING;
    }

    protected abstract String getCurrentValue();


    @Override
    protected boolean passesTest()
    {
        // Reset before getCurrentValue so a name from an earlier run cannot leak into this
        // message; run calls displayMessage only after this test.
        specificTargetName = null;
        String cv = getCurrentValue();
        // Example: with default "None", a value of "None" or "" fails, while "Draft" passes.
        return (
            (cv != null) && ( ! cv.equals( "" ) ) &&
            ( ! cv.equals( defaultValue ) )
        );
    }

    @Override
    protected String displayMessage()
    {
        // With field Title and generic name course, this begins "No value has been entered for the
        // 'Title' field of the course."
        StringBuilder buff = new StringBuilder( "No value has been entered " +
            "for the '" );
        buff.append( fieldName ).append( "' field of " );
        if ( specificTargetName != null )
        {
            buff.append( '\'' ).append( specificTargetName ).append( '\'' );
        }
        else
        {
            buff.append( "the " ).append( genericTargetName );
        }
        buff.append( '.' );
        // Uses this check's own purpose from construction, the same one that chose severity.
        if ( purpose == ValidationPurpose.CERTIFY_READY_TO_USE )
        {
            buff.append( "  You may not use this " ).append( genericTargetName );
            buff.append( " until you enter a value for this field." );
        }
        else
        {
            buff.append( "  While you may leave it in this state for " );
            buff.append( "now, you will need to enter a value before " +
                "attempting " );
            buff.append( "to use this " ).append( genericTargetName );
            buff.append( '.' );
        }
        return buff.toString();
    }

}
