/*
 * Tests that UserCountComponentBean keeps, per product number, a map of instance names to
 * timestamps in the persisted variable "license.proxy.data", and refuses a new name once the limit
 * is reached. The test reads that map back through instances() after each group of calls. It then
 * checks the exception's counts, repeated and unknown names, removal, and an entry whose timestamp
 * is twelve minutes old.
 */
package com.obmelix.license.proxy.starface.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obmelix.license.client.api.exception.MaxAllowedUsersException;

import de.vertico.starface.module.core.model.Module;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.runtime.RuntimeEnvironment;

import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.jupiter.api.Test;

class UserCountComponentBeanTest {

    private final RuntimeEnvironment context = new RuntimeEnvironment(new ModuleInstance(UUID.randomUUID().toString(),
            new Module("security", "Security", "obmelix"), new SimpleLog("Host")));
    private final UserCountComponentBean users = new UserCountComponentBean(context);
    /**
     * A random product number gives this test its own entry in the persisted data.
     */
    private final String productNo = "TEST-" + UUID.randomUUID();

    /**
     * Reads the map through a second persistence bean on the same context; backdating an entry
     * below only has an effect if this is the map the bean itself reads.
     */
    @SuppressWarnings("unchecked")
    private Map<String, ZonedDateTime> instances() {
        return ((Map<String, Map<String, ZonedDateTime>>) new ModulePersistenceComponentBean(context)
                .getVariableValue("license.proxy.data")).get(productNo);
    }

    @Test
    void countsInstancesAgainstTheLimit() throws Exception {
        users.addUser(productNo, "a", 2);
        users.addUser(productNo, "b", 2);
        // With a and b held and a limit of 2, a third name is refused; the exception reports 2
        // licensed and 2 requested.
        MaxAllowedUsersException e = assertThrows(MaxAllowedUsersException.class, () -> users.addUser(productNo, "c", 2));
        assertEquals(2, e.getLicensedUsers());
        assertEquals(2, e.getRequestedUsers());
        // A name already held is accepted at the limit, and a limit of 0 did not refuse c here.
        users.addUser(productNo, "a", 2);
        users.addUser(productNo, "c", 0);
        assertEquals(Set.of("a", "b", "c"), instances().keySet());

        // Refreshing an unknown name neither throws nor adds it, since only a is left after the
        // two removals.
        users.refreshUser(productNo, "x");
        users.removeUser(productNo, "c");
        users.removeUser(productNo, "b");
        assertEquals(Set.of("a"), instances().keySet());
        users.addUser(productNo, "b", 2);

        // After a is backdated twelve minutes and refreshed, c is accepted beside b under a limit
        // of 2, and a is gone.
        instances().put("a", ZonedDateTime.now().minusMinutes(12));
        users.refreshUser(productNo, "a");
        users.addUser(productNo, "c", 2);
        assertEquals(Set.of("b", "c"), instances().keySet());
    }
}
