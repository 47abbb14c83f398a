/*
 * Tracks which hardware IDs are active for each product number, keeping one map per product from
 * ID to last-seen time. That map is shared by all instances through a static field and saved under
 * a single persistence key after changes. Each public method takes the same static write lock,
 * fetches the product's map through the lazy loader, changes it, writes the whole outer map back
 * and returns the product's current ID count. The loader reads the persisted data only while the
 * static map is still null, dropping expired entries and empty products; later calls reuse the
 * in-memory map.
 */
package com.obmelix.license.proxy.starface.bean;

import com.obmelix.license.client.api.exception.MaxAllowedUsersException;

import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;

import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/*
 * User count handling and util methods.
 */
public class UserCountComponentBean {

    private static final String KEY = "license.proxy.data";

    /**
     * Age in minutes after which a stored timestamp is discarded, applied only while loading the
     * persisted map.
     */
    private static final int TIMEOUT_MINS = 11;

    /**
     * Static so that all instances, each with its own persistence bean, serialize on one lock
     * around the shared static map.
     */
    private static final ReentrantReadWriteLock.ReadLock readLock;
    private static final ReentrantReadWriteLock.WriteLock writeLock;

    static {
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();
    }

    /**
     * Null until the first call loads it; keyed by product number, then by hardware ID.
     */
    private static Map<String, Map<String, ZonedDateTime>> activeProducts;

    private final ModulePersistenceComponentBean persistence;

    public UserCountComponentBean(IRuntimeEnvironment context) {
        persistence = new ModulePersistenceComponentBean(context);
    }

    public int countUsers(String productNo) {
        // Counting also updates the shared map and persists it, so it needs exclusive access
        writeLock.lock();
        try {
            Map<String, ZonedDateTime> activeProductInstances = getActiveProductInstances(productNo);
            // Putting the map back is needed because an unknown product gets a fresh map that is
            // not yet stored.
            activeProducts.put(productNo, activeProductInstances);
            persistence.setVariableValue(KEY, activeProducts);
            return activeProductInstances.size();
        } finally {
            writeLock.unlock();
        }
    }

    public int addUser(String productNo, String hardwareId, Integer maxAllowedUsers) throws MaxAllowedUsersException {
        writeLock.lock();
        try {
            Map<String, ZonedDateTime> activeProductInstances = getActiveProductInstances(productNo);
            if (!activeProductInstances.containsKey(hardwareId)) {
                int actualUserCount = activeProductInstances.size();
                // A null or non-positive limit means no limit. With a limit of 3 and three active
                // IDs, a fourth new ID gives 4 > 3 and throws, while an already known ID skips the
                // check and only has its timestamp renewed.
                if ((maxAllowedUsers != null) && (maxAllowedUsers > 0) && ((actualUserCount + 1) > maxAllowedUsers)) {
                    MaxAllowedUsersException e = new MaxAllowedUsersException(
                        String.format("The licensed user count is %s, the actual user count is %s.",
                            maxAllowedUsers, actualUserCount));
                    e.setLicensedUsers(maxAllowedUsers);
                    // Records the count before the rejected addition, 3 in the example above, not
                    // 4.
                    e.setRequestedUsers(actualUserCount);
                    throw e;
                }
            }
            activeProductInstances.put(hardwareId, ZonedDateTime.now());
            activeProducts.put(productNo, activeProductInstances);
            persistence.setVariableValue(KEY, activeProducts);
            return activeProductInstances.size();
        } finally {
            writeLock.unlock();
        }
    }

    public int refreshUser(String productNo, String hardwareId) {
        writeLock.lock();
        try {
            Map<String, ZonedDateTime> activeProductInstances = getActiveProductInstances(productNo);
            // An unknown ID is not added here, and the count is returned without persisting
            // anything.
            if (!activeProductInstances.containsKey(hardwareId)) {
                return activeProductInstances.size();
            }
            activeProductInstances.put(hardwareId, ZonedDateTime.now());
            activeProducts.put(productNo, activeProductInstances);
            persistence.setVariableValue(KEY, activeProducts);
            return activeProductInstances.size();
        } finally {
            writeLock.unlock();
        }
    }

    public int removeUser(String productNo, String hardwareId) {
        writeLock.lock();
        try {
            Map<String, ZonedDateTime> activeProductInstances = getActiveProductInstances(productNo);
            // Nothing to remove, so the stored data is left as it is.
            if (!activeProductInstances.containsKey(hardwareId)) {
                return activeProductInstances.size();
            }
            activeProductInstances.remove(hardwareId);
            activeProducts.put(productNo, activeProductInstances);
            persistence.setVariableValue(KEY, activeProducts);
            return activeProductInstances.size();
        } finally {
            writeLock.unlock();
        }
    }

    private Map<String, ZonedDateTime> getActiveProductInstances(String productNo) {
        if (activeProducts == null) {
            Map<String, Map<String, ZonedDateTime>> oldActiveProducts;
            if (persistence.variableExists(KEY)) {
                oldActiveProducts = (Map<String, Map<String, ZonedDateTime>>) persistence.getVariableValue(KEY);
            } else {
                oldActiveProducts = new HashMap<>();
            }
            activeProducts = new HashMap<>(oldActiveProducts.size());
            // Products whose instances have all expired are left out of the loaded map.
            for (String product : oldActiveProducts.keySet()) {
                Map<String, ZonedDateTime> activeProductInstances = removeTimeoutEntries(oldActiveProducts.get(product));
                if (activeProductInstances.isEmpty()) {
                    continue;
                }
                activeProducts.put(product, activeProductInstances);
            }
        }
        if (activeProducts.containsKey(productNo)) {
            return activeProducts.get(productNo);
        }
        // Not stored in the outer map; callers that change it must put it back themselves.
        return new HashMap<>(1);
    }

    private Map<String, ZonedDateTime> removeTimeoutEntries(Map<String, ZonedDateTime> activeProductInstances) {
        Map<String, ZonedDateTime> result = new HashMap<>();
        ZonedDateTime timeoutValue = ZonedDateTime.now().minusMinutes(TIMEOUT_MINS);
        for (String instance : activeProductInstances.keySet()) {
            ZonedDateTime value = activeProductInstances.get(instance);
            // Strict comparison: at 12:00 the cutoff is 11:49, so an entry stamped 11:48 is
            // dropped and one stamped exactly 11:49 is kept.
            if (timeoutValue.isAfter(value)) {
                continue;
            }
            result.put(instance, value);
        }
        return result;
    }

}
