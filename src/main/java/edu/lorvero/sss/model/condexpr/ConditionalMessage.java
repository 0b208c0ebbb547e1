/*
 * Immutable pairing of message text with a severity level. The one-argument constructor defaults
 * the level to ERROR, and isError is true only for that level. Equality and hashing use both the
 * text and the level.
 */
package edu.lorvero.sss.model.condexpr;

import edu.lorvero.sss.util.ObjectUtility;

public class ConditionalMessage {

    private final ConditionalMessageLevel level;
    private final String msg;

    public ConditionalMessage(String message) {
        this.level = ConditionalMessageLevel.ERROR;
        this.msg = message;
    }

    public ConditionalMessage(ConditionalMessageLevel lev, String message) {
        this.level = lev;
        this.msg = message;
    }

    public String getMessage() {
        return msg;
    }

    public ConditionalMessageLevel getLevel() {
        return level;
    }

    public boolean isError() {
        boolean inError = false;
        // Enum constants are compared by identity; a null level gives false.
        if (ConditionalMessageLevel.ERROR == level) {
            inError = true;
        }

        return inError;
    }

    @Override
    public int hashCode() {
        int result = 17;
        int MULT = 37;
        // A null message or level contributes 0, so such messages still hash without throwing.
        result = MULT * result + ((msg == null) ? 0 : msg.hashCode());
        result = MULT * result + ((level == null) ? 0 : level.hashCode());

        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other.getClass().equals(this.getClass()))) {
            return false;
        }

        ConditionalMessage otherMsg = (ConditionalMessage) other;

        boolean equalObs = false;
        if (ObjectUtility.objectsAreEqual(this.getMessage(), otherMsg.getMessage())) {
            // The level is checked only once the texts match; a same-text message with level WARN
            // is not equal to one with ERROR.
            equalObs = (this.level == otherMsg.getLevel());
        }

        return equalObs;
    }

}
