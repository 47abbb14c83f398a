package com.obmelix.starface.common;

import java.io.Serializable;
import java.util.Objects;

/**
 * Phonenumber formats its phonenumber to the FQTN-format.
 * "+" followed by countrycode and phone number.
 *
 */
public class Phonenumber implements Serializable {

    /**
     * UID
     */
    private static final long serialVersionUID = -2292329583553958494L;

    /**
     * default country code
     */
    private final static String DEFAULT_COUNTRYCODE = "49";

    /**
     * filter regex
     */
    private final static String FILTER_REGEX = "[^0-9]";

    /**
     * countryCode of this phone number
     */
    private final String countryCode;

    /**
     * number of this phone number including the countrycode
     */
    private final String number;

    /**
     * constructor
     *
     * @param number number of this phone number
     */
    public Phonenumber(final String number) throws IllegalPhonenumberException {
        this.countryCode = DEFAULT_COUNTRYCODE;
        this.number = validatePhonenumber(number);
    }

    /**
     * constructor
     *
     * @param number       number of this phone number
     * @param countryCode  country code of this phone number
     */
    public Phonenumber(final String number, final String countryCode) throws IllegalPhonenumberException {
        // The country code is used as given as the prefix for national numbers, e.g. "43" turns
        // "0123456" into "43123456".
        this.countryCode = countryCode;
        this.number = validatePhonenumber(number);
    }

    /**
     * Validate a phone number string.
     * Empty strings or '0' count as anonymous.
     * A leading international prefix '00' is removed, a leading national prefix '0' is replaced by the country code.
     * filters non-phone number symbols just leaving '0-9' symbols
     *
     * @param number the raw phone number string to normalize
     * @return the normalized phone number or '0' if this is an anonymous call
     */
    private String validatePhonenumber(final String number) throws IllegalPhonenumberException {
        String temp;

        // check if number is No. anonymous
        try {
            // Null makes trim throw; that is turned into IllegalPhonenumberException.
            temp = number.trim();
        } catch (NullPointerException npe) {
            throw new IllegalPhonenumberException("Null is not a valid phone number");
        }
        // Only exactly "" or "0" counts as anonymous. The check uses the untrimmed input, so " 0 "
        // gives "49" and fails the length check.
        if (number.isEmpty() || number.equals("0")) {
            return "0";
        }

        // replace '(0)' in string
        if (temp.startsWith("+")) {
            // Only for numbers starting with '+'. For example "+49 (0)89 123456" becomes
            // "4989123456" instead of "49089123456".
            temp = temp.replace("(0)", "");
        }

        // Drops every non-digit, including '+'. From here on only digits remain.
        temp = temp.replaceAll(FILTER_REGEX, "");

        // Three or more leading zeros are rejected.
        if (temp.startsWith("000")) {
            throw new IllegalPhonenumberException("'" + number + "' is not a valid phone number");
        }
        // "0049891234" gives "49891234". With the default code, "0891234" also gives "49891234".
        if (temp.startsWith("00")) {
            temp = temp.substring(2);
        } else if (temp.startsWith("0")) {
            temp = countryCode + temp.substring(1);
        }

        // Fewer than 6 digits after normalization is rejected, e.g. "0123" gives "49123" (5
        // digits).
        if (temp.length() < 6) {
            throw new IllegalPhonenumberException("'" + number + "' is not a valid phone number");
        }

        return temp;
    }

    /**
     * check if the number represents an anonymous caller
     *
     * @return true if this phone number represents an anonymous caller, otherwise false
     */
    public boolean isAnonymous() {
        // A normalized number is at least 6 digits long, so "0" only ever marks an anonymous
        // caller.
        if (this.number.equals("0")) {
            return true;
        }
        return false;
    }

    /**
     * fully qualified tele number.
     *
     * Starts from the country code, prefixed with '+'.
     *
     * @return a fully qualified tele number (FQTN), or an empty string for an anonymous caller
     */
    public String toFQTN() {
        if (isAnonymous()) {
            return "";
        }
        // "49891234" gives "+49891234".
        return "+" + this.number;
    }

    /**
     * convert this number to a PBX number
     *
     * @return the number prefixed with '00', or '0' for an anonymous caller
     */
    public String toStarfaceNumber() {
        if (isAnonymous()) {
            return "0";
        }
        // "49891234" gives "0049891234".
        return "00" + this.number;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        if (isAnonymous()) {
            return "";
        }

        return number;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Phonenumber that = (Phonenumber) o;
        // The country code counts too: the same normalized digits built with different country
        // codes are not equal.
        return Objects.equals(countryCode, that.countryCode)
                && Objects.equals(number, that.number);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return Objects.hash(countryCode, number);
    }

    /**
     * exception for illegal phone number
     *
     */
    public class IllegalPhonenumberException extends Exception {

        /**
         * UID
         */
        private static final long serialVersionUID = 755023377662700122L;

        /**
         * constructor
         *
         * @param msg the exception message
         */
        public IllegalPhonenumberException(String msg) {
            super(msg);
        }
    }
}
