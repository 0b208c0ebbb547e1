package edu.lorvero.sss.model.project;

/**
 * Notified when program blocks are added to or removed from a project.
 */
public interface ProjectListener {
    /**
     * Index is the position of the program block within the project.
     */
    public void programBlockAdded(Project project, ProgramBlock pb, int index);

    public void programBlockRemoved(Project project, ProgramBlock pb, int index);
}
