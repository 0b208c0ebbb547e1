/*
 * Describes records that track which user, by Long ID, created and last updated them, and the Date
 * of each event.
 */
package edu.lorvero.sss.model;

import java.util.Date;

public interface UserAccountable
{
    public static final Long NULL_USER_ID = -1L;

    public Long getLastUpdatedBy();
    public void setLastUpdatedBy(Long lastUpdatedBy);

    public Long getCreatedBy();
    public void setCreatedBy(Long createdBy);

    public Date getLastUpdatedOn();
    public void setLastUpdatedOn(Date lastUpdatedOn);

    public Date getCreatedOn();
    public void setCreatedOn(Date createdOn);
}
