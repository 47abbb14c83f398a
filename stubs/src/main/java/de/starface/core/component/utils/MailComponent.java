/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.starface.core.component.utils;

public class MailComponent {

    /**
     * The host's sender address, set with -Dstarface.senderMail.
     */
    public String getSenderEmailAddress() {
        return System.getProperty("starface.senderMail", "pbx@localhost");
    }
}
