/*
 * Implements the contact service over two injected ContactComponent fields, one for addressees and
 * one for institutions, plus a FileComponent that persists them. The boolean passed to the file
 * calls selects the set: false for addressees, true for institutions. Lookups try addressees first
 * and fall back to institutions. Each add or remove changes the in-memory map first and then hands
 * the whole map to scheduleSaving, while remove-all clears the map and deletes the file. Failures
 * from the components are logged as warnings and rethrown unchanged.
 */
package com.obmelix.starface.datev.service.bean;

import com.obmelix.starface.datev.service.ContactService;
import com.obmelix.starface.datev.service.component.ContactComponent;
import com.obmelix.starface.datev.service.component.FileComponent;
import com.obmelix.starface.datev.service.exception.ContactServiceException;
import com.obmelix.starface.datev.service.model.Result;
import com.obmelix.starface.dependency.annotations.Autowired;
import com.obmelix.starface.dependency.annotations.Service;
import com.obmelix.starface.dependency.annotations.Singleton;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

@Singleton
@Service
public class ContactServiceBean implements ContactService {

    @Autowired
    private Log log;

    @Autowired
    private ContactComponent addresseeComponent;

    @Autowired
    private ContactComponent institutionComponent;

    @Autowired
    private FileComponent fileComponent;

    @Override
    public void loadContacts() {
        // putAll merges the loaded entries into the existing maps rather than replacing them. An
        // entry already in memory stays, unless the file holds the same phone number, in which
        // case the loaded id overwrites it.
        addresseeComponent.getContacts().putAll(fileComponent.load(false));
        institutionComponent.getContacts().putAll(fileComponent.load(true));
    }

    @Override
    public String getContact(String phoneNumber) throws ContactServiceException {
        // Example: a number known only as an institution makes the addressee lookup throw, and the
        // institution lookup then returns its id. If both lookups fail, the institution exception
        // is only logged at debug level. The addressee exception e is rethrown, so callers see the
        // first failure.
        try {
            String result = addresseeComponent.getContact(phoneNumber);
            log.debug(String.format("Found addressee %s for phone number %s.", result, phoneNumber));
            return result;
        } catch (ContactServiceException e) {
            try {
                String result = institutionComponent.getContact(phoneNumber);
                log.debug(String.format("Found institution %s for phone number %s.", result, phoneNumber));
                return result;
            } catch (ContactServiceException ex) {
                log.debug(ex.getMessage());
                throw e;
            }
        }
    }

    @Override
    public Result getAddressees(int offset, int limit) throws ContactServiceException {
        try {
            // Offset and limit are passed to the component as given. The logged count is the size
            // of the page actually returned.
            Result result = addresseeComponent.getContacts(offset, limit);
            log.debug(String.format("Fetched %s addresssee phone numbers from offset %s.",
                    result.getContacts().size(), offset));
            return result;
        } catch (ContactServiceException e) {
            log.warn(String.format("Fetching addressees failed. %s", e.getMessage()));
            throw e;
        }
    }

    @Override
    public void addAddressees(Map<String, String> addressees) throws ContactServiceException {
        try {
            // Saving is scheduled only after addContacts returns, so a failed add throws before
            // anything is queued for the file. The whole map is passed, not only the new entries.
            addresseeComponent.addContacts(addressees);
            log.info(String.format("Added %s addresssee phone numbers. %s phone numbers known.",
                    addressees.size(), addresseeComponent.count()));

            fileComponent.scheduleSaving(addresseeComponent.getContacts(), false);
        } catch (ContactServiceException e) {
            log.warn(String.format("Adding addressees failed. %s", e.getMessage()));
            throw e;
        }
    }

    @Override
    public void removeAddressees(List<String> addressees) throws ContactServiceException {
        try {
            // As with adding, a failed removal skips the scheduled save. The first logged number
            // is the size of the request list, and the second is the count left in the component.
            addresseeComponent.removeContacts(addressees);
            log.info(String.format("Removed %s addresssee phone numbers. %s phone numbers known.",
                    addressees.size(), addresseeComponent.count()));

            fileComponent.scheduleSaving(addresseeComponent.getContacts(), false);
        } catch (ContactServiceException e) {
            log.warn(String.format("Removing addressees failed. %s", e.getMessage()));
            throw e;
        }
    }

    @Override
    public int removeAllAddressees() {
        // The count is taken from the component before the file is removed. The file is deleted
        // directly instead of through a scheduled save of an empty map.
        int deleted = addresseeComponent.removeAllContacts();
        log.info(String.format("Removed all %s addresssee phone numbers.", deleted));

        fileComponent.delete(false);

        return deleted;
    }

    @Override
    public Result getInstitutions(int offset, int limit) throws ContactServiceException {
        try {
            Result result = institutionComponent.getContacts(offset, limit);
            log.debug(String.format("Fetched %s institution phone numbers from offset %s.",
                    result.getContacts().size(), offset));
            return result;
        } catch (ContactServiceException e) {
            log.warn(String.format("Fetching institutions failed. %s", e.getMessage()));
            throw e;
        }
    }

    @Override
    public void addInstitutions(Map<String, String> institutions) throws ContactServiceException {
        try {
            // Same order as for addressees: the in-memory map changes first, and only a successful
            // change schedules a save.
            institutionComponent.addContacts(institutions);
            log.info(String.format("Added %s institution phone numbers. %s phone numbers known.",
                    institutions.size(), institutionComponent.count()));

            // true selects the institution file, matching the true passed to load and delete.
            fileComponent.scheduleSaving(institutionComponent.getContacts(), true);
        } catch (ContactServiceException e) {
            log.warn(String.format("Adding institutions failed. %s", e.getMessage()));
            throw e;
        }
    }

    @Override
    public void removeInstitutions(List<String> institutions) throws ContactServiceException {
        try {
            institutionComponent.removeContacts(institutions);
            log.info(String.format("Removed %s institution phone numbers. %s phone numbers known.",
                    institutions.size(), institutionComponent.count()));

            fileComponent.scheduleSaving(institutionComponent.getContacts(), true);
        } catch (ContactServiceException e) {
            log.warn(String.format("Removing institutions failed. %s", e.getMessage()));
            throw e;
        }
    }

    @Override
    public int removeAllInstitutions() {
        // Mirrors removeAllAddressees, with true selecting the institution file to delete.
        int deleted = institutionComponent.removeAllContacts();
        log.info(String.format("Removed all %s institution phone numbers.", deleted));

        fileComponent.delete(true);

        return deleted;
    }
}
