/*
 * Exercises the contact functions of a freshly installed module through a RuntimeEnvironment for a
 * newly registered instance, passing every input as a string. InitDI must come first: before it
 * and after CloseDI, every function refuses. Within a session the tests cover adding, paging and
 * removing addressees and institutions, keeping the two apart, the lookup order by phone number,
 * and data under the instance's repo directory outliving CloseDI until removed.
 */
package com.obmelix.starface.datev.functions;

import static org.junit.jupiter.api.Assertions.*;

import de.starface.core.component.StarfaceComponentProvider;
import de.vertico.starface.module.core.ModuleRegistry;
import de.vertico.starface.module.core.ModuleRunner;
import de.vertico.starface.module.core.model.Module;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.runtime.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ContactFunctionsTest {

    /**
     * A random module id per run keeps this installation apart from others; install and uninstall
     * both use it.
     */
    private static final String MODULE_ID = "contacts-" + UUID.randomUUID();

    private final ModuleInstance instance = new ModuleInstance(UUID.randomUUID().toString(),
            new Module(MODULE_ID, "Security", "obmelix"), new SimpleLog("Host"));
    /**
     * Contacts of the instance are stored here; the persistence test looks for addressees.json
     * inside it.
     */
    private final Path dir = Paths.get("/var/starface/module/instances/repo", instance.getId());

    ContactFunctionsTest() {
        StarfaceComponentProvider.getInstance().fetch(ModuleRegistry.class).addInstance(instance);
    }

    @BeforeAll
    static void install() throws Exception {
        ModuleRunner.installModule(MODULE_ID);
    }

    @AfterAll
    static void uninstall() throws Exception {
        // Removes the module directory built from ModuleRunner.MODULE_DIR and the module id.
        delete(Paths.get(String.format(ModuleRunner.MODULE_DIR, MODULE_ID)));
    }

    @AfterEach
    void close() throws Exception {
        // Closing and then deleting the data directory after each test keeps contacts from
        // carrying over into the next test.
        call("CloseDI");
        delete(dir);
    }

    private static void delete(Path path) throws Exception {
        if (Files.exists(path)) {
            try (Stream<Path> files = Files.walk(path)) {
                // Reverse order puts each file before its parent directory, so every directory is
                // already empty when File.delete reaches it.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /** Calls a function as the runner does: its short name, then its inputs as name=value. */
    private Map<String, Object> call(String function, String... inputs) throws Exception {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String input : inputs) {
            // Splits at the first equals sign, so a value may contain more of them. For example,
            // offset=0 gives key offset and value 0. An input without an equals sign makes
            // substring throw.
            values.put(input.substring(0, input.indexOf('=')), input.substring(input.indexOf('=') + 1));
        }
        return new RuntimeEnvironment(instance).call("com.obmelix.starface.datev.functions." + function, values);
    }

    private void assertAllRefused() throws Exception {
        String[][] calls = {{"AddAddressees", "addressees={\"01\":\"a\"}"}, {"AddInstitutions", "institutions={\"01\":\"a\"}"},
                {"GetAddressees", "offset=0", "limit=5"}, {"GetInstitutions", "offset=0", "limit=5"},
                {"RemoveAddressees", "addressees=[[\"01\"]]"}, {"RemoveInstitutions", "institutions=[[\"01\"]]"},
                {"GetContact", "phoneNumber=01"}};
        for (String[] c : calls) {
            // Each function gets the inputs that follow its name and must report success false;
            // the assertion message names the function.
            assertEquals(false, call(c[0], Arrays.copyOfRange(c, 1, c.length)).get("success"), c[0]);
        }
        // The remove-all functions report a deleted count instead of success, so a refusal shows
        // as 0.
        assertEquals(0, call("RemoveAllAddressees").get("deleted"));
        assertEquals(0, call("RemoveAllInstitutions").get("deleted"));
    }

    @Test
    void functionsRefuseBeforeInitDIAndAfterCloseDI() throws Exception {
        assertAllRefused();
        call("InitDI");
        assertEquals(true, call("AddAddressees", "addressees={\"01\":\"a\"}").get("success"));
        call("CloseDI");
        assertAllRefused();
    }

    @Test
    void addresseesAreAddedPagedAndRemoved() throws Exception {
        call("InitDI");
        assertEquals(true, call("AddAddressees", "addressees={\"0893\":\"c\",\"0891\":\"a\",\"0892\":\"b\"}").get("success"));
        Map<String, Object> page = call("GetAddressees", "offset=0", "limit=2");
        // The numbers were added out of order but come back sorted. Offset 0 with limit 2 gives
        // 0891 and 0892, and hasNext is true because 0893 is left.
        assertEquals(Map.of("0891", "a", "0892", "b"), page.get("addressees"));
        assertEquals(true, page.get("hasNext"));
        // A negative offset is refused, and the next call shows an empty removal list is refused
        // too.
        assertEquals(false, call("GetAddressees", "offset=-1", "limit=2").get("success"));
        assertEquals(false, call("RemoveAddressees", "addressees=[]").get("success"));
        // 0999 was never added, yet the call succeeds, so an unknown number does not fail a
        // removal.
        assertEquals(true, call("RemoveAddressees", "addressees=[[\"0892\",\"0999\"]]").get("success"));
        // With 0891 and 0893 left, offset 1 returns only 0893 and hasNext is false.
        page = call("GetAddressees", "offset=1", "limit=2");
        assertEquals(Map.of("0893", "c"), page.get("addressees"));
        assertEquals(false, page.get("hasNext"));
        assertEquals(2, call("RemoveAllAddressees").get("deleted"));
        assertEquals(Map.of(), call("GetAddressees", "offset=0", "limit=2").get("addressees"));
    }

    @Test
    void institutionsAreKeptApartFromAddressees() throws Exception {
        call("InitDI");
        // 0711 becomes both an addressee and an institution, so the final check shows that
        // clearing institutions leaves the addressee.
        call("AddAddressees", "addressees={\"0711\":\"a\"}");
        assertEquals(true, call("AddInstitutions", "institutions={\"0711\":\"i1\",\"0712\":\"i2\",\"0713\":\"i3\"}").get("success"));
        assertEquals(true, call("RemoveInstitutions", "institutions=[[\"0712\"]]").get("success"));
        assertEquals(false, call("RemoveInstitutions", "institutions=[]").get("success"));
        Map<String, Object> page = call("GetInstitutions", "offset=0", "limit=5");
        assertEquals(Map.of("0711", "i1", "0713", "i3"), page.get("institutions"));
        assertEquals(false, page.get("hasNext"));
        assertEquals(2, call("RemoveAllInstitutions").get("deleted"));
        assertEquals(Map.of("0711", "a"), call("GetAddressees", "offset=0", "limit=5").get("addressees"));
    }

    @Test
    void getContactSearchesAddresseesThenInstitutions() throws Exception {
        call("InitDI");
        call("AddAddressees", "addressees={\"0301\":\"a1\",\"0302\":\"a2\",\"0303\":\"a3\"}");
        call("AddInstitutions", "institutions={\"0301\":\"i1\",\"0304\":\"i4\"}");
        // 0301 is in both lists, and the addressee's name is returned.
        assertEquals("a1", call("GetContact", "phoneNumber=0301").get("result"));
        Map<String, Object> found = call("GetContact", "phoneNumber=0304");
        assertEquals(true, found.get("success"));
        assertEquals("i4", found.get("result"));
        Map<String, Object> unknown = call("GetContact", "phoneNumber=0309");
        assertEquals(false, unknown.get("success"));
        // An unknown number gives success false and an empty string as result.
        assertEquals("", unknown.get("result"));
    }

    @Test
    void contactsPersistUntilRemovedAll() throws Exception {
        call("InitDI");
        call("AddAddressees", "addressees={\"0401\":\"a1\",\"0402\":\"a2\",\"0403\":\"a3\"}");
        call("AddInstitutions", "institutions={\"0404\":\"i4\"}");
        call("CloseDI");

        call("InitDI");
        assertEquals("a2", call("GetContact", "phoneNumber=0402").get("result"));
        assertEquals("i4", call("GetContact", "phoneNumber=0404").get("result"));
        assertEquals(3, call("RemoveAllAddressees").get("deleted"));
        // Removing every addressee also deletes their file.
        assertFalse(Files.exists(dir.resolve("addressees.json")));
        call("CloseDI");

        call("InitDI");
        assertEquals(Map.of(), call("GetAddressees", "offset=0", "limit=5").get("addressees"));
        // The institution survives the second close and reopen, although the addressees were
        // cleared.
        assertEquals(Map.of("0404", "i4"), call("GetInstitutions", "offset=0", "limit=5").get("institutions"));
    }
}
