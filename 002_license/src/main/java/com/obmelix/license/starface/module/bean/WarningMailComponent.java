/*
 * Builds German warning mails about licensing problems and sends them in the background to the
 * addresses returned by getAdminMailAdresses. Each public send method logs an English warning,
 * reads the module name and vendor from the invocation info, composes a subject and body, appends
 * the shared footer and passes the result to sendWarning. sendWarning resolves the mail and person
 * handlers through the runtime provider on the caller's thread. It then hands the recipients and
 * sender to sendMail, which queues delivery on a single worker thread. Callers return before the
 * mail goes out, and delivery failures show up only in the log.
 */
package com.obmelix.license.starface.module.bean;

import com.obmelix.license.client.api.exception.FeatureNotCloudReadyException;
import com.obmelix.license.client.api.exception.FeatureNotLicensedException;
import com.obmelix.license.client.api.exception.MaxAllowedUsersException;
import com.obmelix.license.client.api.exception.ProductNotCloudReadyException;

import de.starface.core.component.utils.MailComponent;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.functions.net.Email;
import de.vertico.starface.persistence.connector.PersonAndAccountHandler;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;

public class WarningMailComponent {

    /**
     * Read by every send method for the module name and vendor. It is also used later on the
     * worker thread to execute the mail.
     */
    private final IRuntimeEnvironment context;
    private final Log log;
    /**
     * Holds one worker thread, so queued mails are sent one after another in submission order.
     * Each component instance creates its own executor.
     */
    private final ExecutorService exe;

    /**
     * The log is fetched from the context once here and reused afterwards, including from the
     * worker thread.
     */
    public WarningMailComponent(IRuntimeEnvironment context) {
        this.context = context;
        log = context.getLog();
        exe = Executors.newSingleThreadExecutor();
    }

    /**
     * Used when no license request could be made. The text names an incompatible module version as
     * a likely cause.
     */
    public void sendBadFeelingWarning() {
        log.warn("Something bad happened. Send a warning mail to admins.");
        // Name and vendor are read anew on every call rather than cached at construction.
        String module = context.getInvocationInfo().getModule().getName();
        String vendor = context.getInvocationInfo().getModule().getVendor();
        String subject = module + ": Ihr Modul " + module + " konnte keine Lizensierungsanfrage stellen";
        StringBuilder msg = new StringBuilder();
        msg.append("Guten Tag,\n\n");
        msg.append("Ihr Modul ");
        msg.append(module);
        msg.append(" konnte keine Lizensierungsanfrage stellen. Ggf. ist die Modulversion nicht kompatibel");
        msg.append(" zu Ihrer STARFACE-Version");
        msg.append(". Bitte setzen Sie sich mit Ihrem betreuenden STARFACE-Partner in Verbindung.");
        msg.append(getAutoGenMailFooter(vendor));
        sendWarning(subject, msg.toString());
    }

    /**
     * The body asks the reader to check the internet connection and retry later before contacting
     * the partner.
     */
    public void sendServerNotReachableWarning() {
        log.warn("Could not connect to the license server. Send a warning mail to admins.");
        String module = context.getInvocationInfo().getModule().getName();
        String vendor = context.getInvocationInfo().getModule().getVendor();
        String subject = module + ": Ihr Modul " + module + " konnte keine Verbindung zum Lizenzsystem aufbauen";
        StringBuilder msg = new StringBuilder();
        msg.append("Guten Tag,\n\n");
        msg.append("Ihr Modul ");
        msg.append(module);
        msg.append(" konnte keine Verbindung zum Lizenzsystem aufbauen");
        msg.append(". Bitte stellen Sie sicher das die STARFACE über eine Internetverbindung verfügt.");
        msg.append(" Wenn das der Fall ist versuchen Sie es später noch einmal, u.U. werden grade Wartungsarbeiten");
        msg.append(" durchgeführt. Wenn sich an der Situation nichts ändert");
        msg.append(" setzen Sie sich bitte mit Ihrem betreuenden STARFACE-Partner in Verbindung.");
        msg.append(getAutoGenMailFooter(vendor));
        sendWarning(subject, msg.toString());
    }

    /**
     * Subject and body say only that the module is not licensed and give no reason.
     */
    public void sendLicenseServerResponseWarning() {
        log.warn("The license server denied the request. Send a warning mail to admins.");
        String module = context.getInvocationInfo().getModule().getName();
        String vendor = context.getInvocationInfo().getModule().getVendor();
        String subject = module + ": Ihr Modul " + module + " ist nicht lizensiert";
        StringBuilder msg = new StringBuilder();
        msg.append("Guten Tag,\n\n");
        msg.append("Ihr Modul ");
        msg.append(module);
        msg.append(" ist nicht lizensiert");
        msg.append(". Bitte setzen Sie sich mit Ihrem betreuenden STARFACE-Partner in Verbindung.");
        msg.append(getAutoGenMailFooter(vendor));
        sendWarning(subject, msg.toString());
    }

    /**
     * Both versions go unchanged into the log, subject and body, so null arguments appear as the
     * text null.
     */
    public void sendVersionTooNewWarning(String moduleVersion, String starfaceVersion) {
        log.warn(String.format("Module version %s is too new for STARFACE version %s. Send a warning mail to admins.", moduleVersion, starfaceVersion));
        String module = context.getInvocationInfo().getModule().getName();
        String vendor = context.getInvocationInfo().getModule().getVendor();
        String subject = module + ": Ihre Modulversion " + moduleVersion + " ist nicht lizensiert";
        StringBuilder msg = new StringBuilder();
        msg.append("Guten Tag,\n\n");
        msg.append("Ihre Modulversion ");
        msg.append(moduleVersion);
        msg.append(" ist zu neu für Ihre STARFACE Version ");
        msg.append(starfaceVersion);
        msg.append(". Bitte setzen Sie sich mit Ihrem betreuenden STARFACE-Partner in Verbindung.");
        msg.append(getAutoGenMailFooter(vendor));
        sendWarning(subject, msg.toString());
    }

    /**
     * Same layout as the too-new warning. Only the log wording and the body's "zu alt" differ.
     */
    public void sendVersionTooOldWarning(String moduleVersion, String starfaceVersion) {
        log.warn(String.format("Module version %s is deprecated for STARFACE version %s. Send a warning mail to admins.", moduleVersion, starfaceVersion));
        String module = context.getInvocationInfo().getModule().getName();
        String vendor = context.getInvocationInfo().getModule().getVendor();
        String subject = module + ": Ihre Modulversion " + moduleVersion + " ist nicht lizensiert";
        StringBuilder msg = new StringBuilder();
        msg.append("Guten Tag,\n\n");
        msg.append("Ihre Modulversion ");
        msg.append(moduleVersion);
        msg.append(" ist zu alt für Ihre STARFACE Version ");
        msg.append(starfaceVersion);
        msg.append(". Bitte setzen Sie sich mit Ihrem betreuenden STARFACE-Partner in Verbindung.");
        msg.append(getAutoGenMailFooter(vendor));
        sendWarning(subject, msg.toString());
    }

    /**
     * The subject names only the used version. The body also names the licensed version passed in.
     */
    public void sendVersionNotLicensedWarning(String usedVersion, String licensedVersion) {
        log.warn(String.format("Module version %s not licensed. The newest licensed version is %s. Send a warning mail to admins.", usedVersion, licensedVersion));
        String module = context.getInvocationInfo().getModule().getName();
        String vendor = context.getInvocationInfo().getModule().getVendor();
        String subject = module + ": Ihre Modulversion " + usedVersion + " ist nicht lizensiert";
        StringBuilder msg = new StringBuilder();
        msg.append("Guten Tag,\n\n");
        msg.append("Ihre Modulversion ");
        msg.append(usedVersion);
        msg.append(" ist nicht lizensiert. Die neuste verfügbare Version für Ihre Lizenz ist ");
        msg.append(licensedVersion);
        msg.append(". Bitte setzen Sie sich mit Ihrem betreuenden STARFACE-Partner in Verbindung.");
        msg.append(getAutoGenMailFooter(vendor));
        sendWarning(subject, msg.toString());
    }

    /**
     * The log shows the date in ISO form from toString, while the body uses the dd.MM.yyyy
     * pattern. A null date throws a NullPointerException in the first line, before anything is
     * sent.
     */
    public void sendExpiredWarning(LocalDate validUntil) {
        log.warn(String.format("License expired on %s. Send a warning mail to admins.", validUntil.toString()));
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        String module = context.getInvocationInfo().getModule().getName();
        String vendor = context.getInvocationInfo().getModule().getVendor();
        String subject = module + ": Ihre Produktlizenz ist abgelaufen";
        StringBuilder msg = new StringBuilder();
        msg.append("Guten Tag,\n\n");
        msg.append("Ihre Produktlizenz ist am ");
        msg.append(validUntil.format(formatter));
        msg.append(" abgelaufen. Bitte setzen Sie sich mit Ihrem betreuenden STARFACE-Partner in Verbindung.");
        msg.append(getAutoGenMailFooter(vendor));
        sendWarning(subject, msg.toString());
    }

    public void sendExpirationWarning(LocalDate validUntil) {
        log.warn(String.format("License will expire on %s. Send a warning mail to admins.", validUntil.toString()));
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        String module = context.getInvocationInfo().getModule().getName();
        String vendor = context.getInvocationInfo().getModule().getVendor();
        // Counts whole days from today to validUntil. A date ten days ahead gives 10, today gives
        // 0, and a past date gives a negative count, which goes into the subject and body as is.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), validUntil);
        String subject = module + ": Ihre Produktlizenz läuft in " + days + " Tagen aus";
        StringBuilder msg = new StringBuilder();
        msg.append("Guten Tag,\n\n");
        msg.append("Ihre Produktlizenz ist noch bis zum ");
        msg.append(validUntil.format(formatter));
        msg.append(" gültig. Bitte setzen Sie sich mit Ihrem betreuenden STARFACE-Partner in Verbindung um die");
        msg.append(" Lizensierung zu verlängern. Wenn die Lizensierung nicht verlängert wird, wird das Produkt \"");
        msg.append(module);
        msg.append("\" in ");
        msg.append(days);
        msg.append(" Tagen seine Funktion einstellen.");
        msg.append(getAutoGenMailFooter(vendor));
        sendWarning(subject, msg.toString());
    }

    /**
     * The licensed and requested user counts both come from the exception, so a null exception
     * fails in the first line.
     */
    public void sendMaxAllowedUsersWarning(MaxAllowedUsersException e) {
        log.warn(String.format("%s users recognized. Licensed users are %s. Send a warning mail to admins.", e.getRequestedUsers(), e.getLicensedUsers()));
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        String module = context.getInvocationInfo().getModule().getName();
        String vendor = context.getInvocationInfo().getModule().getVendor();
        String subject = module + ": Die Anzahl der lizensierten Benutzer wurde überschritten";
        StringBuilder msg = new StringBuilder();
        msg.append("Guten Tag,\n\n");
        msg.append("Ihre Produktlizenz ist für ");
        msg.append(e.getLicensedUsers());
        msg.append(" Benutzer lizensiert. Es wurde versucht das Modul mit ");
        msg.append(e.getRequestedUsers());
        msg.append(" zu verwenden. Bitte setzen Sie sich mit Ihrem betreuenden STARFACE-Partner in Verbindung.");
        msg.append(getAutoGenMailFooter(vendor));
        sendWarning(subject, msg.toString());
    }

    /**
     * The feature name from the exception appears in single quotes in the log, subject and body.
     */
    public void sendFeatureNotLicensedWarning(FeatureNotLicensedException e) {
        log.warn(String.format("The requested feature '%s' is not licensed. Send a warning mail to admins.", e.getFeature()));
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        String module = context.getInvocationInfo().getModule().getName();
        String vendor = context.getInvocationInfo().getModule().getVendor();
        String subject = String.format("%s: Das angeforderte Produktmerkmal '%s' ist nicht lizensiert", module, e.getFeature());
        StringBuilder msg = new StringBuilder();
        msg.append("Guten Tag,\n\n");
        msg.append("Das angeforderte Produktmerkmal '");
        msg.append(e.getFeature());
        msg.append("' ist nicht lizensiert.");
        msg.append(" Bitte setzen Sie sich mit Ihrem betreuenden STARFACE-Partner in Verbindung.");
        msg.append(getAutoGenMailFooter(vendor));
        sendWarning(subject, msg.toString());
    }

    /**
     * Same layout as the feature-not-licensed warning, with "nicht Cloud-Ready" in place of "nicht
     * lizensiert".
     */
    public void sendFeatureNotCloudReadyWarning(FeatureNotCloudReadyException e) {
        log.warn(String.format("The requested feature '%s' is not cloud-ready. Send a warning mail to admins.", e.getFeature()));
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        String module = context.getInvocationInfo().getModule().getName();
        String vendor = context.getInvocationInfo().getModule().getVendor();
        String subject = String.format("%s: Das angeforderte Produktmerkmal '%s' ist nicht Cloud-Ready", module, e.getFeature());
        StringBuilder msg = new StringBuilder();
        msg.append("Guten Tag,\n\n");
        msg.append("Das angeforderte Produktmerkmal '");
        msg.append(e.getFeature());
        msg.append("' ist nicht Cloud-Ready.");
        msg.append(" Bitte setzen Sie sich mit Ihrem betreuenden STARFACE-Partner in Verbindung.");
        msg.append(getAutoGenMailFooter(vendor));
        sendWarning(subject, msg.toString());
    }

    /**
     * The exception's contents are never read, so every call sends the same text apart from the
     * module name and vendor.
     */
    public void sendProductNotCloudReadyWarning(ProductNotCloudReadyException e) {
        log.warn("This module is not cloud-ready. Send a warning mail to admins.");
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        String module = context.getInvocationInfo().getModule().getName();
        String vendor = context.getInvocationInfo().getModule().getVendor();
        String subject = String.format("%s: Das Modul ist nicht Cloud-Ready", module);
        StringBuilder msg = new StringBuilder();
        msg.append("Guten Tag,\n\n");
        msg.append("Das Modul ist nicht Cloud-Ready.");
        msg.append(" Bitte setzen Sie sich mit Ihrem betreuenden STARFACE-Partner in Verbindung.");
        msg.append(getAutoGenMailFooter(vendor));
        sendWarning(subject, msg.toString());
    }

    /**
     * The body names the module and asks the reader to obtain a valid license file from the
     * partner.
     */
    public void sendNoLicenseFileWarning() {
        log.warn("License file not found. Send a warning mail to admins.");
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        String module = context.getInvocationInfo().getModule().getName();
        String vendor = context.getInvocationInfo().getModule().getVendor();
        String subject = module + ": Lizenzdatei konnte nicht gefunden werden";
        StringBuilder msg = new StringBuilder();
        msg.append("Guten Tag,\n\n");
        msg.append("Die Lizenzdatei für das Modul \"");
        msg.append(module);
        msg.append("\" konnte nicht gefunden werden.");
        msg.append(" Bitte setzen Sie sich mit Ihrem betreuenden STARFACE-Partner in Verbindung");
        msg.append(" um eine gültige Lizenzdatei zu erhalten.");
        msg.append(getAutoGenMailFooter(vendor));
        sendWarning(subject, msg.toString());
    }

    /**
     * Closing block shared by every mail: two blank lines, a do-not-reply notice and a sign-off
     * with the vendor. A null vendor is appended as the text null.
     */
    private String getAutoGenMailFooter(String vendor) {
        StringBuilder footer = new StringBuilder();
        footer.append("\n\n");
        footer.append("Dies ist eine automatisch generierte Warnung von Ihrer STARFACE. Bitte antworten Sie nicht ");
        footer.append("auf diese E-Mail. Bei Fragen oder Schwierigkeiten wenden Sie sich bitte ebenfalls an Ihren ");
        footer.append("betreuenden STARFACE-Partner.\n\n");
        footer.append("Ihr Team von ");
        footer.append(vendor);
        return footer.toString();
    }

    /**
     * Runs on the caller's thread, so an exception from fetching the handlers or reading the admin
     * addresses reaches the caller. Failures after queuing are only logged.
     */
    private void sendWarning(String subject, String text) {
        MailComponent mailer = context.provider().fetch(MailComponent.class);
        PersonAndAccountHandler pah = context.provider().fetch(PersonAndAccountHandler.class);
        List<String> admins = pah.getAdminMailAdresses();
        // The sender address from MailComponent is passed as fromName.
        sendMail(admins, mailer.getSenderEmailAddress(), subject, text);
    }

    /**
     * The anonymous Runnable captures these parameters, so they must be final. The recipients list
     * is read only when the task runs, so changes made to it before then show up in the mail.
     */
    private void sendMail(final List<String> recipients, final String fromName, final String subject, final String message) {
        exe.execute(new Runnable() {
            @Override
            public void run() {
                Email email = new Email();
                email.attachments = Collections.emptyList();
                email.mailBrandingFlag = false;
                // Joins the recipients with semicolons, with no separator after the last one. A
                // list of first and second gives "first;second", a single entry gives just that
                // entry, and an empty list gives an empty to field.
                StringBuilder toSb = new StringBuilder();
                boolean first = true;
                for(String recipient : recipients) {
                    if(first) {
                        first = false;
                    } else {
                        toSb.append(";");
                    }
                    toSb.append(recipient);
                }
                email.to = toSb.toString();
                email.fromName = fromName;
                email.subject = subject;
                email.text = message;
                // A thrown exception and an execute that leaves successful false both end in the
                // catch block. The worker thread therefore survives and keeps sending later mails.
                try {
                    email.execute(context);
                    if (!email.successful) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    log.error("Mail to " + email.to + " subject '" + email.subject +"' could not been send.", e);
                }
            }
        });

    }

}
