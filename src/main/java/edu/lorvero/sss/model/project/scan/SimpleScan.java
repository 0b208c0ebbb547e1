/*
 * Models a plain scan stored as a JAXB root element. Its validator is a new `SimpleScanValidator`
 * on each call, and its clone narrows the inherited clone to `SimpleScan`.
 */
package edu.lorvero.sss.model.project.scan;

import edu.lorvero.sss.validation.Validator;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class SimpleScan extends Scan {

    @Override
    @XmlTransient
    public Validator getValidator() {
        return new SimpleScanValidator();
    }

	@Override
	public SimpleScan clone() {
		SimpleScan clone = null;

		try {
			// Any failure from the inherited clone is rethrown unchecked, so callers need no
			// catch.
			clone = (SimpleScan) super.clone();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return clone;
	}
	
}
