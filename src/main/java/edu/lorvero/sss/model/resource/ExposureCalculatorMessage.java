package edu.lorvero.sss.model.resource;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A serializable POJO for informing users of changes to exposure calculator
 * expected execution time.
 */
public class ExposureCalculatorMessage implements Serializable {
	private static final Logger log = LoggerFactory
			.getLogger( ExposureCalculatorMessage.class );
	private static final long serialVersionUID = 1L;
	
	/**
	 * The fields carry the XML annotations directly; the class has no setters.
	 */
	@XmlAttribute
	private String title;
	
	@XmlAttribute
	private String message;

	@XmlAttribute
	private String fieldChanged;
	
	@XmlAttribute
	private boolean userInputOverwritten;

	/**
	 * No-argument form for XML binding and serialization: all strings null and the flag false.
	 */
	public ExposureCalculatorMessage() {
		super();
		title = null;
		message = null;
		fieldChanged = null;
		userInputOverwritten = false;
	}

	/**
	 * Protected; callers build messages through info or fieldChanged.
	 */
	protected ExposureCalculatorMessage( String title, String message,
			boolean userInputOverwritten, 
			String fieldChanged ) {
		super();
		this.title = title;
		this.message = message;
		this.userInputOverwritten = userInputOverwritten;
		this.fieldChanged = fieldChanged;
	}
	
	/**
	 * Generate a message that is informational, not related to any known
	 * change to UI field.
	 * @param title the message title
	 * @param message the message text
	 * @return the new message
	 */
	public static ExposureCalculatorMessage info( String title, String message ) {
		// Never flags overwritten input and names no field.
		return( new ExposureCalculatorMessage( title, message, false, null ) );
	}
	
	/**
	 * The creation of a message that is directly related to a specific field
	 * that the UI needs to adjust.
	 * @param title the message title
	 * @param message the message text
	 * @param fieldChanged the field whose user input was overwritten
	 * @return the new message
	 */
	public static ExposureCalculatorMessage fieldChanged( 
				String title, String message, String fieldChanged ) {
		// Always flags the user's input as overwritten.
		return( new ExposureCalculatorMessage( title, message, true, fieldChanged ) );
	}

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}

	public boolean isUserInputOverwritten() {
		return userInputOverwritten;
	}

	public String getFieldChanged() {
		return fieldChanged;
	}
}
