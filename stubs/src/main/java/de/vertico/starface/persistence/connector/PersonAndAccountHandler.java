/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.vertico.starface.persistence.connector;

import java.util.Arrays;
import java.util.List;

public class PersonAndAccountHandler {

    /**
     * The admins' mail addresses, set comma-separated with -Dstarface.adminMails.
     */
    public List<String> getAdminMailAdresses() {
        return Arrays.asList(System.getProperty("starface.adminMails", "admin@localhost").split(","));
    }
}
