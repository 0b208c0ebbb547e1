package edu.lorvero.sss.model.schedblock;

import edu.lorvero.sss.model.project.ManualSchedBlock;
import edu.lorvero.sss.model.project.NormalSchedBlock;

/**
 * Adding a new kind of scheduling block means adding a visit method here and implementing it in
 * every visitor.
 */
public interface SchedulingBlockVisitor {
	/* Visitors must define their "visiting" behavior for each object type
	 * of schedule block.
	 */
	public void visitNormalSchedBlock(NormalSchedBlock s);
	public void visitManualSchedBlock(ManualSchedBlock s);
}
