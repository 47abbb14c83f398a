/*
 * Tests that Phonenumber reduces a number to country code plus digits and then formats and
 * compares it.
 */
package com.obmelix.starface.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PhonenumberTest {

    @Test
    void normalizesFormatsAndCompares() throws Exception {
        // A national number without a country code gets 49, and separators are dropped.
        Phonenumber national = new Phonenumber("089 1234-567");
        assertEquals("49891234567", national.toString());
        assertEquals("+49891234567", national.toFQTN());
        assertEquals("0049891234567", national.toStarfaceNumber());
        assertFalse(national.isAnonymous());

        // Given "43" as the second argument, the leading 0 is replaced by 43.
        assertEquals("43123456", new Phonenumber("0123456", "43").toString());
        // After +49 the "(0)" is dropped, but after 0049 the 0 is kept as a digit (49089…).
        assertEquals("4989123456", new Phonenumber("+49 (0)89 123456").toString());
        assertEquals("49089123456", new Phonenumber("0049 (0)89 123456").toString());

        for (String anonymous : new String[] {"", "0"}) {
            Phonenumber p = new Phonenumber(anonymous);
            assertTrue(p.isAnonymous());
            assertEquals("", p.toFQTN());
            assertEquals("0", p.toStarfaceNumber());
            assertEquals("", p.toString());
        }

        // Each of these is rejected, including null.
        for (String bad : new String[] {"000891234567", "0123", null}) {
            assertThrows(Phonenumber.IllegalPhonenumberException.class, () -> new Phonenumber(bad));
        }

        assertEquals(national, new Phonenumber("+49891234567"));
        assertEquals(national.hashCode(), new Phonenumber("0049891234567").hashCode());
        // The same digits created with "43" as the second argument do not equal the national
        // number.
        assertNotEquals(national, new Phonenumber("0049891234567", "43"));
    }
}
