package edu.lorvero.sss.model.script;

import edu.lorvero.sss.model.author.ProjectAuthor;
import edu.lorvero.sss.model.project.Project;
import edu.lorvero.user.User;
import edu.lorvero.user.UserProvider;
import edu.lorvero.user.UserProviderException;
import edu.lorvero.user.UserType;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** This 'state' object handles all of the 'user' info
 * in a {@link ScanScripter} object.
 */
public class StateUser {

    // Logging
    private static final Logger LOG = LoggerFactory.getLogger(ScanScripter.class);

    // == MEMBER VARIABLES ===================================================
    private UserProvider userProvider;
    /**
     * Resolved by updateUsers through getUser; null when the project has no principal
     * investigator.
     */
    private User principalInvestigator;
    private User contactAuthor;
    private List<User> interestedCoauthors;
    /**
     * Counts provider lookups that returned no user or threw; reset to zero at the start of each
     * updateUsers call.
     */
    private int failedUserLookups;
    private int goodUserLookups;

    // == CONSTRUCTORS ========================================================
    public StateUser() {
        init();
    }

    // == METHODS (Non-Public) ================================================

    private void appendContactInfo(ScriptDirector builder, StringBuilder buff,
            User user) {
        // Make a nice contact info block for this user
        builder.addScriptLine(buff, "#   ", user.getFormalName());

        // If we have an employer, put it here.  It can handle null info.
        if (user.getAffiliationInfo() != null && user.getAffiliationInfo().getDefaultAffiliation() != null) {
            builder.addScriptLine(buff, "#   ", user.getAffiliationInfo().getDefaultAffiliation().getFormalName());
        }

        builder.addScriptLine(buff, "#   ", user.getDefaultPhoneNumber());
        builder.addScriptLine(buff, "#   ", user.getDefaultEmail());
        builder.addScriptLine(buff, "#   Global ID ", user.getGlobalId());
    }

    /**
     * Adds a notice only when there is no provider or more than two lookups failed, which matches
     * isUserMissing.
     */
    void appendNoUserInfo(ScriptDirector builder, StringBuilder buff, boolean putNewLine, Project project) {
        if (putNewLine) {
            builder.addScriptLine(buff, "#");
        }
        if (userProvider == null) {
            builder.addScriptLine(buff, "#  FROM SYSTEM: The software did not "
                    + "furnish a 'UserProvider' to the script generation");
            builder.addScriptLine(buff, "#               logic.  This means "
                    + "there will be no contact information for the PI and");
            builder.addScriptLine(buff, "#               coauthors in this script.  ");
            // Without a provider, the only way to identify the PI in the script is by the
            // project's own global ID.
            ProjectAuthor pa = project.getPrincipalInvestigator();
            if (pa != null && pa.getGlobalId() != null) {
                builder.addScriptLine(buff, "#               The PI's Global User ID "
                        + "is ", Long.toString(pa.getGlobalId()), ".");
            }
        } else if (failedUserLookups > 2) {
            builder.addScriptLine(buff, "#  FROM SYSTEM: There were several failures looking up users.");
            builder.addScriptLine(buff, "#               This could mean the my.lorvero.edu site is down.");
            builder.addScriptLine(buff, "#               This script should at least show the global IDs of these users.");
            builder.addScriptLine(buff, "#               You may use this script without the user information.");
        }
    }

    private void init() {
        interestedCoauthors = new ArrayList<User>();
    }

    /**
     * Clears the resolved users but keeps the lookup counters, which only updateUsers resets.
     */
    void clearIntermediateValues() {
        principalInvestigator = null;
        contactAuthor = null;
        interestedCoauthors.clear();
    }

    String getObserverName() {
        return ((principalInvestigator != null)
                ? principalInvestigator.getFormalName() : "unknown");
    }

    /** Fetch users...some abstracted logic for the case when
     * someone is giving us a mocked user object.
     */
    private User getUser(ProjectAuthor pa, Project project, Long sbId) {
        // Stays null when pa is null, so a missing author becomes "[None Provided]" in the header
        // rather than a placeholder.
        User user = null;
        if (pa != null) {
            Exception exception = null;
            Long userId = pa.getGlobalId();
            try {
                if (userProvider != null) {
                    // only try to get a user if we're being given a provider.  Otherwise,
                    // we may as well just make something up ASAP.
                    if (goodUserLookups > 0 || failedUserLookups <= 2) {
                        user = userProvider.getUserByGlobalId(userId);
                    }
                }
            } catch (UserProviderException | LoginException ex) {
                exception = ex;
            }
            // A skipped lookup still counts as a failure here, because user stays null while a
            // provider is set.
            if (user == null) {
                // Only count failures when there is a provider
                if (userProvider != null) {
                    failedUserLookups++;
                }
                // Builds a placeholder that carries the global ID, so the header can still name
                // the author.
                user = makePartialUser(userId, project, sbId, exception);
            } else {
                goodUserLookups++;
            }
        }
        return user;
    }

    /** This breaks off the chunk of the script relating to
     * who the users are.
     * @param builder the director used to add script lines
     * @return the user info block
     */
    StringBuilder insertUserInfo(ScriptDirector builder) {
        StringBuilder buff = new StringBuilder();
        // Fill in the PI, contact author and coauthors
        builder.addScriptLine(buff);
        builder.addScriptLine(buff, "# PRINCIPAL INVESTIGATOR");
        if (principalInvestigator != null) {
            appendContactInfo(builder, buff, principalInvestigator);
        } else {
            builder.addScriptLine(buff, "#   [None Provided]");
        }

        builder.addScriptLine(buff);
        builder.addScriptLine(buff, "# CONTACT AUTHOR");
        if (contactAuthor != null) {
            appendContactInfo(builder, buff, contactAuthor);
        } else {
            builder.addScriptLine(buff, "#   [None Provided]");
        }

        builder.addScriptLine(buff);
        builder.addScriptLine(buff, "# INTERESTED COAUTHORS");
        int coauthCount = interestedCoauthors.size();
        if (coauthCount > 0) {
            String[] ids = new String[coauthCount];
            String[] names = new String[coauthCount];
            String[] phones = new String[coauthCount];
            String[] emails = new String[coauthCount];

            int idLong = 0;
            int nameLong = 0;
            int phoneLong = 0;
            // get the longest string length so we can pad these guys so
            // they line up within the column.
            for (int i = 0; i < coauthCount; i++) {
                User ca = interestedCoauthors.get(i);
                // Two trailing spaces keep the right-padded ID from touching the name column.
                String id = ca.getGlobalId() + "  ";
                String name = ca.getFormalName();
                String phone = ca.getDefaultPhoneNumber();
                String email = ca.getDefaultEmail();

                if (id.length() > idLong) {
                    idLong = id.length();
                }
                // This throws if a provider returns a coauthor with a null name or phone, because
                // length() is called without a check.
                if (name.length() > nameLong) {
                    nameLong = name.length();
                }
                if (phone.length() > phoneLong) {
                    phoneLong = phone.length();
                }

                ids[i] = id;
                names[i] = name;
                phones[i] = phone;
                emails[i] = email;
            }

            // Now write it.
            for (int i = 0; i < coauthCount; i++) {
                builder.addScript(buff, "#   ");
                ScriptUtility.padBegAndAppend(buff, ids[i], idLong);
                ScriptUtility.appendAndPadEnd(buff, names[i], nameLong + 1);
                ScriptUtility.appendAndPadEnd(buff, phones[i], phoneLong + 1);
                builder.addScriptLine(buff, emails[i]);
            }
        } else {
            builder.addScriptLine(buff, "#   [None Provided]");
        }

        return buff;
    }

    /**
     * True when the header will lack real contact details: either there is no provider or more
     * than two lookups failed.
     */
    boolean isUserMissing() {
        return userProvider == null || failedUserLookups > 2;
    }

    /** Sometimes we cannot create a user.  Make a partial user and log
     * a warning that we could not find the user.
     * @param sbId
     * @param ex
     */
    private User makePartialUser(Long globalId, Project project, Long sbId, Exception ex) {
        // somehow, we couldn't find the user...make a dummy User object
        // to carry the global ID.
        User u = new User();
        // A null globalId leaves the placeholder without a global ID.
        u.setGlobalId(globalId == null ? null : Long.toString(globalId));
        UserType.Name userName = new UserType.Name();
        userName.setFirstName("Could");
        userName.setLastName("Not Find");
        u.setName(userName);
        // Don't bother noting any failures if we're not even given a provider
        if (userProvider != null) {

            String msg = "Project " + project.getProjectCode()
                    + ", SB " + sbId + ": "
                    + "Could not find user with global ID " + globalId;

            if (ex == null) {
                LOG.warn(msg);
            } else {
                LOG.warn(msg, ex);
            }
        }
        return u;
    }

    void setUserProvider(UserProvider newProvider) {
        userProvider = newProvider;
    }

    void updateUsers(Project project, Long sbId) {
        // If we don't have a user provider, make a note of it.
        if (userProvider == null) {
            LOG.warn("Project " + project.getProjectCode()
                    + ", SB " + sbId + ": " + "EvlaScriptBuilder has a NULL UserProvider "
                    + "so the script will contain no user contact information.");
        }
        // Reset the lookup counts.
        failedUserLookups = 0;
        goodUserLookups = 0;
        // Get the project's authors so we can make a nice user info block
        // at the top of the script.
        principalInvestigator = getUser(
                project.getPrincipalInvestigator(), project, sbId);
        contactAuthor = getUser(project.getContactAuthor(), project, sbId);

        // Coauthors are only added, never cleared here, so clearIntermediateValues must run before
        // this to avoid duplicates.
        for (ProjectAuthor pa : project.getCoauthors()) {
            if (pa != null) {
                // Only coauthors who receive email are listed in the header.
                if (pa.getReceivesEmail()) {
                    interestedCoauthors.add(getUser(pa, project, sbId));
                }
            } else {
                LOG.error("Project " + project.getProjectCode() + " has a NULL coauthor.");
            }
        }
    }
}
