package com.obmelix.starface.datev.service;

import com.obmelix.starface.datev.service.exception.ContactServiceException;
import com.obmelix.starface.datev.service.model.Result;

import java.util.List;
import java.util.Map;

/**
 * This service stores and manages phone numbers.
 *
 * Phone numbers can be added and removed.
 *
 * To distinguish between phone numbers of addressees and institutions the numbers have
 * to be stored separately.
 * <p>
 * Contacts are kept in memory and persisted to files.
 */
public interface ContactService {

    /**
     * Loads contacts from files.
     *
     * Should be called on component startup.
     */
    void loadContacts();

    /**
     * Get a Datev id (Ucid) for a phone number.
     *
     * @param phoneNumber a BND phone number of an addressee or institution
     * @return the Datev id (Ucid) of the addressee or institution
     * @throws ContactServiceException phone number not found
     */
    String getContact(String phoneNumber) throws ContactServiceException;

    /**
     * Get a list of addressee phone numbers together with the Datev ids (Ucid) of the corresponding addresses.
     *
     * @param offset the index of the phone number to start from
     * @param limit the number of phone numbers to fetch
     * @return list of addressee BND phone numbers and Datev ids (Ucid) of the addressees
     * @throws ContactServiceException retrieving phone numbers failed
     */
    Result getAddressees(int offset, int limit) throws ContactServiceException;

    /**
     * Add addressee phone numbers and the Datev id (Ucid) of the addressees.
     *
     * @param addressees BND phone numbers of the addressees and their Datev id (Ucid)
     * @throws ContactServiceException adding phone numbers failed
     */
    void addAddressees(Map<String, String> addressees) throws ContactServiceException;

    /**
     * Remove BND addressee phone numbers.
     *
     * @param addressees the BND phone numbers of addressees to remove
     * @throws ContactServiceException removing phone numbers failed
     */
    void removeAddressees(List<String> addressees) throws ContactServiceException;

    /**
     * Remove all addressee phone numbers.
     *
     * @return the number of phone numbers that were removed
     */
    int removeAllAddressees();

    /**
     * Get a list of institution phone numbers together with the Datev ids (Ucid) of the corresponding institutions.
     *
     * @param offset the index of the phone number to start from
     * @param limit the number of phone numbers to fetch
     * @return list of institution BND phone numbers and Datev ids (Ucid) of the institutions
     * @throws ContactServiceException retrieving phone numbers failed
     */
    Result getInstitutions(int offset, int limit) throws ContactServiceException;

    /**
     * Add institution phone numbers and the Datev id (Ucid) of the institutions.
     *
     * @param institutions BND phone numbers of the institutions and their Datev ids (Ucid)
     * @throws ContactServiceException adding phone numbers failed
     */
    void addInstitutions(Map<String, String> institutions) throws ContactServiceException;

    /**
     * Remove BND institution phone numbers.
     *
     * @param institutions the BND phone numbers of institutions to remove
     * @throws ContactServiceException removing phone numbers failed
     */
    void removeInstitutions(List<String> institutions) throws ContactServiceException;

    /**
     * Remove all institution phone numbers.
     *
     * @return the number of phone numbers that were removed
     */
    int removeAllInstitutions();
}
