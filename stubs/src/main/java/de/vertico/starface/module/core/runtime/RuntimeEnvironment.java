/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.vertico.starface.module.core.runtime;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.starface.core.component.StarfaceComponentProvider;
import de.vertico.starface.module.core.model.ModuleInstance;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;

import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.SimpleLog;

/**
 * The host's side of one module instance: the environment its functions run in, and the call of a
 * function as the host makes it. File resources resolve in -Dstarface.resources.
 */
public class RuntimeEnvironment implements IRuntimeEnvironment {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final Log log;
    private final InvocationInfo invocationInfo;

    public RuntimeEnvironment(ModuleInstance instance) {
        this.log = new SimpleLog(instance.getModule().getName());
        this.invocationInfo = new InvocationInfo(instance.getModule(), instance);
    }

    @Override
    public Log getLog() {
        return log;
    }

    @Override
    public InvocationInfo getInvocationInfo() {
        return invocationInfo;
    }

    @Override
    public StarfaceComponentProvider provider() {
        return StarfaceComponentProvider.getInstance();
    }

    @Override
    public File findResourceFile(String name) {
        return new File(System.getProperty("starface.resources", "/var/starface/module/resources"), name);
    }

    /**
     * Creates the function, sets its inputs, runs it and returns its outputs. Text values are
     * converted to the input's type: numbers and booleans as written, maps and lists as JSON.
     */
    public Map<String, Object> call(String functionClass, Map<String, Object> inputs) throws Exception {
        IBaseExecutable function = (IBaseExecutable) Class.forName(functionClass).getDeclaredConstructor().newInstance();
        for (Map.Entry<String, Object> input : inputs.entrySet()) {
            Field field = function.getClass().getField(input.getKey());
            if (!field.isAnnotationPresent(InputVar.class)) {
                throw new IllegalArgumentException(String.format("%s has no input %s", functionClass, input.getKey()));
            }
            Object value = input.getValue();
            if (value instanceof String && field.getType() != String.class) {
                value = JSON.readValue((String) value, field.getType());
            }
            field.set(function, value);
        }
        function.execute(this);
        Map<String, Object> outputs = new LinkedHashMap<>();
        for (Field field : function.getClass().getFields()) {
            if (field.isAnnotationPresent(OutputVar.class)) {
                outputs.put(field.getName(), field.get(function));
            }
        }
        return outputs;
    }
}
