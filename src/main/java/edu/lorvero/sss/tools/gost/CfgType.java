package edu.lorvero.sss.tools.gost;

/** An enum for the possible types of configurations. Each carries an HTML label
 * describing the configuration type. */
enum CfgType { 
	/**
	 * The first argument is the hex colour of the label; STANDARD and STD_WITH_JUST share green.
	 */
	STANDARD("005500","Standard"), 
	STD_WITH_JUST("005500", "Standard (with Justification)"),
	SHARED_RISK("0000AA","Shared Risk"),
	RSRO("FF5500", "Resident Shared Risk"), 
	INVALID("AA0000","Invalid");

	String text;
	
	CfgType(String c, String t) {
		StringBuilder b= new StringBuilder();
		// The text is inserted into HTML unescaped, so labels must not contain markup characters.
		b.append("<html><font color=\"#").append(c).append("\">&nbsp;");
		b.append("This configuration is <b>").append(t).append("</b>");
		b.append("&nbsp;</font></html>");
		this.text = b.toString();
	}
}
