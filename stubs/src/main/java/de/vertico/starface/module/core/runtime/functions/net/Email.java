/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.vertico.starface.module.core.runtime.functions.net;

import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

import java.util.List;

/**
 * The host's mail function. The stand-in has no mail server: it logs the whole mail.
 */
public class Email implements IBaseExecutable {

    public List<Object> attachments;
    public boolean mailBrandingFlag;
    public String to;
    public String fromName;
    public String subject;
    public String text;
    public boolean successful;

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {
        context.getLog().info(String.format("Mail to %s from %s, %s attachment(s), subject '%s':%n%s",
                to, fromName, attachments == null ? 0 : attachments.size(), subject, text));
        successful = true;
    }
}
