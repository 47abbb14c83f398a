package com.obmelix.starface.datev.service.component;

import com.obmelix.starface.datev.service.exception.ContactServiceException;
import com.obmelix.starface.datev.service.model.Result;
import com.obmelix.starface.dependency.annotations.Component;
import com.obmelix.starface.dependency.annotations.Prototype;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Holds phone numbers and the Datev ids (Ucid) they belong to, sorted by phone number. It is a
 * prototype, so every autowired field gets its own set of contacts (e.g. addressees and
 * institutions). Safe for concurrent use.
 */
@Component
@Prototype
public class ContactComponent {

    /**
     * phone number -> Datev id (Ucid), sorted by phone number
     */
    private final ConcurrentSkipListMap<String, String> contacts = new ConcurrentSkipListMap<>();

    /**
     * constructor
     */
    public ContactComponent() {
    }

    /**
     * Get the live map of contacts. Changes to it change this component.
     *
     * @return the phone numbers and their Datev ids (Ucid), sorted by phone number
     */
    public Map<String, String> getContacts() {
        return contacts;
    }

    /**
     * Get the Datev id (Ucid) for a phone number.
     *
     * @param number the phone number
     * @return the Datev id (Ucid)
     * @throws ContactServiceException the phone number is null or unknown
     */
    public String getContact(String number) throws ContactServiceException {
        String id = number == null ? null : contacts.get(number);
        if (id == null) {
            throw new ContactServiceException(String.format("Phone number %s not found.", number));
        }
        return id;
    }

    /**
     * Get a page of contacts in phone number order.
     *
     * @param offset the index of the first contact, counted from 0
     * @param limit the maximum number of contacts
     * @return the contacts of the page and whether more contacts follow after it
     * @throws ContactServiceException offset or limit is negative
     */
    public Result getContacts(int offset, int limit) throws ContactServiceException {
        if (offset < 0 || limit < 0) {
            throw new ContactServiceException(String.format(
                    "Offset %s and limit %s must not be negative.", offset, limit));
        }
        Map<String, String> page = new LinkedHashMap<>();
        Iterator<Map.Entry<String, String>> iterator = contacts.entrySet().iterator();
        // Skips the entries before the offset; a long is used, so offset + limit cannot overflow.
        long index = 0;
        while (index < offset && iterator.hasNext()) {
            iterator.next();
            index++;
        }
        while (page.size() < limit && iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            page.put(entry.getKey(), entry.getValue());
        }
        return new Result(page, iterator.hasNext());
    }

    /**
     * Add contacts. Existing phone numbers get the new Datev id (Ucid). All contacts are checked
     * first, so on error nothing is added.
     *
     * @param map phone numbers and their Datev ids (Ucid)
     * @throws ContactServiceException the map is null or holds a null or empty phone number or id
     */
    public void addContacts(Map<String, String> map) throws ContactServiceException {
        if (map == null) {
            throw new ContactServiceException("No contacts to add given.");
        }
        // A copy is checked and added, so a map changed by someone else meanwhile cannot slip an
        // unchecked entry in.
        Map<String, String> copy = new LinkedHashMap<>(map);
        for (Map.Entry<String, String> entry : copy.entrySet()) {
            if (entry.getKey() == null || entry.getKey().isEmpty()) {
                throw new ContactServiceException(String.format(
                        "Invalid phone number '%s' for Datev id %s.", entry.getKey(), entry.getValue()));
            }
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                throw new ContactServiceException(String.format(
                        "Invalid Datev id '%s' for phone number %s.", entry.getValue(), entry.getKey()));
            }
        }
        contacts.putAll(copy);
    }

    /**
     * Remove contacts. Unknown phone numbers are skipped. All phone numbers are checked first, so
     * on error nothing is removed.
     *
     * @param numbers the phone numbers to remove
     * @throws ContactServiceException the list is null or holds a null phone number
     */
    public void removeContacts(List<String> numbers) throws ContactServiceException {
        if (numbers == null) {
            throw new ContactServiceException("No phone numbers to remove given.");
        }
        // Checked on a copy, because contains(null) throws on some immutable lists.
        List<String> copy = new ArrayList<>(numbers);
        if (copy.contains(null)) {
            throw new ContactServiceException("Phone number null cannot be removed.");
        }
        for (String number : copy) {
            contacts.remove(number);
        }
    }

    /**
     * Remove all contacts.
     *
     * @return the number of contacts removed
     */
    public int removeAllContacts() {
        // Counts the entries actually removed, so concurrent changes are not miscounted.
        int removed = 0;
        while (contacts.pollFirstEntry() != null) {
            removed++;
        }
        return removed;
    }

    /**
     * Count the contacts.
     *
     * @return the number of contacts
     */
    public int count() {
        return contacts.size();
    }
}
