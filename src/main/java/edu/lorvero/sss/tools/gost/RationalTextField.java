package edu.lorvero.sss.tools.gost;

import javax.swing.JTextField;

/**
 * A text field that fires an action event whenever its text is set.
 */
public class RationalTextField extends JTextField {

	private static final long serialVersionUID = -1;

	// --------------------------------------------------------
	// Construction
	// --------------------------------------------------------
	
	/**
	 * Create a new <code>RationalTextField</code> with no value.
	 */
	public RationalTextField() {
		super();		
	}

	/**
	 * Create a new <code>RationalTextField</code> with the specified
	 * number of columns.
	 */
	public RationalTextField(int columns) {
		super(columns);		
	}
	
	/**
	 * Create a new <code>RationalTextField</code> with the specified
	 * value.
	 */
	public RationalTextField(String text) {
		super(text);		
	}
	
//-----------------------------------------------------------------------
	
	@Override
	public void setText(String newText) {
		// Every programmatic setText, including setText from the constructors' text, notifies
		// action listeners right after the text changes.
		super.setText(newText);
		fireActionPerformed();
	}
	
//-----------------------------------------------------------------------
	
}
