package edu.lorvero.sss.model.project.scan;

/**
 * Runs `ScanValidator`'s checks unchanged, registered under this class's name.
 */
public class SimpleScanValidator extends ScanValidator<Scan>
{
    public SimpleScanValidator()
    {
        super( SimpleScanValidator.class.getName(), Scan.class );
    }
}
