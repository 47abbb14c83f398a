/*
 * Tracks, per product number, which instances are active and when each last checked in, and
 * enforces an optional user limit at startup. State lives in one static map shared by every bean
 * instance. Each public method holds the static write lock around its work, so
 * getActiveProductInstances always runs under it. The map is loaded lazily from module
 * persistence, stale entries are dropped on each access, and the whole map is written back after
 * changes. addUser, refreshUser and removeUser are the startup, keep-alive and shutdown steps.
 */
package com.obmelix.license.proxy.starface.bean;

import com.obmelix.license.client.api.exception.MaxAllowedUsersException;

import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

import java.time.ZonedDateTime;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;

public class UserCountComponentBean {

    private static final String KEY = "license.proxy.data";
    /**
     * An instance whose last timestamp is more than 11 minutes old is dropped, so refreshUser must
     * be called more often than that for the instance to stay counted.
     */
    private static final int TIMEOUT_MINS = 11;

    private final static ReentrantReadWriteLock.ReadLock readLock;
    private final static ReentrantReadWriteLock.WriteLock writeLock;

    /**
     * Static and null until the first access loads it. The outer key is the product number, the
     * inner key is the instance, and the value is the last check-in time.
     */
    private static Map<String, Map<String, ZonedDateTime>> activeProducts;

    private final Log log;
    private final ModulePersistenceComponentBean persistence;

    static {
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

        readLock = lock.readLock();
        writeLock = lock.writeLock();
    }

    public UserCountComponentBean(IRuntimeEnvironment context) {
        this.log = context.getLog();
        this.persistence = new ModulePersistenceComponentBean(context);
    }

    /**
     * Re-adding a known instance only renews its timestamp and skips the limit check. A null or
     * non-positive maxAllowedUsers means no limit.
     */
    public void addUser(String productNo, String instance, Integer maxAllowedUsers) throws MaxAllowedUsersException {
        writeLock.lock();

        try {
            Map<String, ZonedDateTime> activeProductInstances = getActiveProductInstances(productNo);
            int oldCount = activeProductInstances.size();

            if (!activeProductInstances.containsKey(instance) && maxAllowedUsers != null && maxAllowedUsers > 0) {
                // Example: with a limit of 5 and 5 active instances, a new instance gives 6 > 5
                // and is rejected, and the exception reports 5 licensed and 5 requested.
                if (oldCount + 1 > maxAllowedUsers) {
                    MaxAllowedUsersException e = new MaxAllowedUsersException(String.format("The licensed user count is %s, the actual user count is %s.", maxAllowedUsers, oldCount));
                    e.setLicensedUsers(maxAllowedUsers);
                    e.setRequestedUsers(oldCount);
                    throw e;
                }
            }

            activeProductInstances.put(instance, ZonedDateTime.now());

            int newCount = activeProductInstances.size();

            if (oldCount != newCount) {
                log.info(String.format("User count for product %s changed. %s started up. %s -> %s", productNo, instance, oldCount, newCount));
            }

            persistence.setVariableValue(KEY, activeProducts);
        } finally {
            writeLock.unlock();
        }
    }

    public void refreshUser(String productNo, String instance) {
        writeLock.lock();

        try {
            Map<String, ZonedDateTime> activeProductInstances = getActiveProductInstances(productNo);

            // Unknown instances, including ones that already timed out, are not re-added here;
            // they must start again through addUser.
            if (!activeProductInstances.containsKey(instance)) {
                return;
            }

            activeProductInstances.put(instance, ZonedDateTime.now());

            persistence.setVariableValue(KEY, activeProducts);
        } finally {
            writeLock.unlock();
        }
    }

    public void removeUser(String productNo, String instance) {
        writeLock.lock();

        try {
            Map<String, ZonedDateTime> activeProductInstances = getActiveProductInstances(productNo);

            if (!activeProductInstances.containsKey(instance)) {
                return;
            }

            int oldCount = activeProductInstances.size();
            activeProductInstances.remove(instance);
            int newCount = activeProductInstances.size();

            if (oldCount != newCount) {
                log.info(String.format("User count for product %s changed. %s shutted down. %s -> %s", productNo, instance, oldCount, newCount));
            }

            persistence.setVariableValue(KEY, activeProducts);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Callers must hold writeLock, because this may replace the static map and its entries. It
     * always returns a map for productNo, creating an empty one if needed.
     */
    private Map<String, ZonedDateTime> getActiveProductInstances(String productNo) {
        // Read data
        if (activeProducts == null) {
            Map<String, Map<String, ZonedDateTime>> oldActiveProducts;
            if (persistence.variableExists(KEY)) {
                oldActiveProducts = (Map<String, Map<String, ZonedDateTime>>) persistence.getVariableValue(KEY);
            } else {
                oldActiveProducts = new TreeMap<>();
            }

            // Rebuilt from the loaded data, so products whose instances all timed out are left
            // out.
            activeProducts = new TreeMap<>();

            // Alte Einträge verarbeiten
            for (String product : oldActiveProducts.keySet()) {
                Map<String, ZonedDateTime> activeProductInstances = removeTimeoutEntries(product, oldActiveProducts.get(product));

                if (activeProductInstances.isEmpty()) {
                    continue;
                }

                activeProducts.put(product, activeProductInstances);

                persistence.setVariableValue(KEY, activeProducts);
            }
        }

        // Map unter Product No. sicherstellen
        if (!activeProducts.containsKey(productNo)) {
            activeProducts.put(productNo, new TreeMap<>());
        }

        // Einträge mit Timeout entfernen
        Map<String, ZonedDateTime> oldMap = activeProducts.get(productNo);
        // removeTimeoutEntries always returns a new map, so the size comparison shows whether
        // anything expired. If nothing did, the original map is kept and nothing is persisted.
        Map<String, ZonedDateTime> newMap = removeTimeoutEntries(productNo, oldMap);

        // Wenn Einträge entfernt wurden, neue Map setzen
        if (oldMap.size() != newMap.size()) {
            activeProducts.put(productNo, newMap);

            persistence.setVariableValue(KEY, activeProducts);

            return newMap;
        } else {
            return oldMap;
        }
    }

    private Map<String, ZonedDateTime> removeTimeoutEntries(String productNo, Map<String, ZonedDateTime> activeProductInstances) {
        int oldCount = activeProductInstances.size();
        int newCount = oldCount;

        Map<String, ZonedDateTime> result = new TreeMap<>();
        // The cut-off is now minus 11 minutes. An entry exactly at the cut-off is kept, because
        // isAfter is strict.
        ZonedDateTime timeoutValue = ZonedDateTime.now().minusMinutes(TIMEOUT_MINS);

        for (String instance : activeProductInstances.keySet()) {
            ZonedDateTime value = activeProductInstances.get(instance);

            if (timeoutValue.isAfter(value)) {
                // Each expiry is logged with a running count. For three entries with two expired,
                // the lines read 3 -> 2 and then 2 -> 1.
                log.info(String.format("User count for product %s changed. %s timed out. %s -> %s", productNo, instance, oldCount--, --newCount));
            } else {
                result.put(instance, value);
            }
        }

        return result;
    }
}
