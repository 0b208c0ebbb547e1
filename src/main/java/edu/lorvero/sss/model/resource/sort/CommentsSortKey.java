package edu.lorvero.sss.model.resource.sort;

import edu.lorvero.sss.model.resource.Resource;
import edu.lorvero.sss.sort.StringSortKey;

import java.io.Serializable;
import java.util.List;

/**
 * Orders resources by the first entry of their notes list.
 */
public class CommentsSortKey extends StringSortKey<Resource> implements Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(Resource a, Resource b) {
        List<String> aCommentList = a.getNotes();
        List<String> bCommentList = b.getNotes();
        
        // A resource with no notes sorts before any other that has notes, and equal to one without; only
        // the first note is compared.
        if ( aCommentList == null || aCommentList.isEmpty() ) {
            return ( bCommentList == null || bCommentList.isEmpty() ) ? 0 : -1;
        } else {
            // Reached only when a has notes, so a resource without notes sorts after it.
            if ( bCommentList == null || bCommentList.isEmpty() ) {
                return 1;
            } else {
                String aComments = aCommentList.get(0);
                String bComments = bCommentList.get(0);
                return compareObjects(aComments, bComments);
            }
        }
    }

}
