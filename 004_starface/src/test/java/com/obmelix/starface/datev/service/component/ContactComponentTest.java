/*
 * Checks ContactComponent, which maps numbers to names, on two points. Paging by offset and size
 * follows number order. Each faulty call throws ContactServiceException and leaves the stored
 * contacts as they were.
 */
package com.obmelix.starface.datev.service.component;

import static org.junit.jupiter.api.Assertions.*;

import com.obmelix.starface.datev.service.exception.ContactServiceException;
import com.obmelix.starface.datev.service.model.Result;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ContactComponentTest {

    private final ContactComponent contacts = new ContactComponent();

    /**
     * JUnit Jupiter creates a new instance for each test method, so both tests start from the same
     * three contacts. Map.of has no fixed order, so correct paging shows the component sorts by
     * number.
     */
    ContactComponentTest() throws ContactServiceException {
        contacts.addContacts(Map.of("03", "c", "01", "a", "02", "b"));
    }

    @Test
    void pagesFollowNumberOrder() throws ContactServiceException {
        // Offset 0 with size 2 gives 01 and 02, and hasNext is true because 03 remains.
        Result first = contacts.getContacts(0, 2);
        assertEquals(List.of("01", "02"), List.copyOf(first.getContacts().keySet()));
        assertTrue(first.hasNext());
        Result last = contacts.getContacts(2, 2);
        assertEquals(Map.of("03", "c"), last.getContacts());
        assertFalse(last.hasNext());
        // Offset 1 with size 2 covers 02 and 03, which ends the list, so no page follows.
        assertFalse(contacts.getContacts(1, 2).hasNext());
        assertTrue(contacts.getContacts(0, 0).getContacts().isEmpty());
        // A zero-size page is empty but still reports more to come, since all three entries lie
        // beyond it.
        assertTrue(contacts.getContacts(0, 0).hasNext());
        // An offset past the end gives an empty page with nothing after it.
        Result past = contacts.getContacts(5, 1);
        assertTrue(past.getContacts().isEmpty());
        assertFalse(past.hasNext());
        // A size of Integer.MAX_VALUE is accepted and returns all three.
        assertEquals(3, contacts.getContacts(0, Integer.MAX_VALUE).getContacts().size());
        // A negative offset or size throws.
        assertThrows(ContactServiceException.class, () -> contacts.getContacts(-1, 2));
        assertThrows(ContactServiceException.class, () -> contacts.getContacts(0, -1));
    }

    @Test
    void faultyInputChangesNothing() throws ContactServiceException {
        // An unknown or null number throws instead of returning null.
        assertThrows(ContactServiceException.class, () -> contacts.getContact("09"));
        assertThrows(ContactServiceException.class, () -> contacts.getContact(null));
        assertThrows(ContactServiceException.class, () -> contacts.addContacts(null));
        // A batch holding one empty number or name fails as a whole, and its valid 04 entry is not
        // stored either, as the count of 3 below confirms.
        assertThrows(ContactServiceException.class, () -> contacts.addContacts(Map.of("04", "d", "", "e")));
        assertThrows(ContactServiceException.class, () -> contacts.addContacts(Map.of("04", "d", "05", "")));
        assertThrows(ContactServiceException.class, () -> contacts.removeContacts(null));
        // Arrays.asList is used because List.of rejects null elements.
        assertThrows(ContactServiceException.class, () -> contacts.removeContacts(Arrays.asList("01", null)));
        assertEquals(3, contacts.count());
        assertEquals("a", contacts.getContact("01"));

        // Adding an existing number replaces its name.
        contacts.addContacts(Map.of("01", "z"));
        assertEquals("z", contacts.getContact("01"));
        // An unknown number in the list, 09, is skipped without error.
        contacts.removeContacts(List.of("02", "09"));
        assertEquals(Map.of("01", "z", "03", "c"), contacts.getContacts());
        // removeAllContacts returns how many it removed, here 2.
        assertEquals(2, contacts.removeAllContacts());
        assertEquals(0, contacts.count());
    }
}
