/*
 * Callbacks for scans and loops; isDone lets ScanLoop.host stop the traversal early.
 */
package edu.lorvero.sss.model.project.scan;

public interface ScanLoopElementVisitor {

    public void visit(Scan scan);

    public void visit(ScanLoop loop);

    public boolean isDone();
}
