/*
 * Script layout choices; a LOOPS script the builder rejects is regenerated as NO_LOOPS.
 */
package edu.lorvero.sss.model.script;

public enum ScriptFormat { 
	 NO_LOOPS, LOOPS, DEFAULT 
}
