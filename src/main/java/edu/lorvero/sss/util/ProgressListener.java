package edu.lorvero.sss.util;

import java.util.EventListener;

/**
 * Interface for listeners that are interested in receiving the
 * progress of a long running task.
 */
public interface ProgressListener extends EventListener
{
    /**
     * Called with each event the long-running task reports.
     */
    public void progressUpdated(ProgressEvent e);
}
