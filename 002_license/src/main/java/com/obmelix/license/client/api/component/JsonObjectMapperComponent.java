/*
 * An ObjectMapper subclass whose constructors all call configure() right after super(), so each
 * instance has Java time support, dates written as ISO text rather than numeric timestamps,
 * lenient handling of unknown JSON properties and empty beans, and field-only property detection.
 */
package com.obmelix.license.client.api.component;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.DefaultDeserializationContext;
import com.fasterxml.jackson.databind.ser.DefaultSerializerProvider;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

public class JsonObjectMapperComponent extends ObjectMapper
{
    public JsonObjectMapperComponent()
    {
        super();
        this.configure();
    }

    public JsonObjectMapperComponent(JsonFactory jf)
    {
        super(jf);
        this.configure();
    }

    public JsonObjectMapperComponent(JsonFactory jf, DefaultSerializerProvider sp, DefaultDeserializationContext dc)
    {
        super(jf, sp, dc);
        this.configure();
    }

    /**
     * Runs after super() so it adjusts the finished default config; field visibility ANY with
     * getters, setters and creators NONE means JSON is read and written straight from fields,
     * private ones included, bypassing any accessor logic.
     */
    private void configure()
    {
        // JavaTimeModule for LocalDate and LocalDateTime
        this.registerModule(new JavaTimeModule());
        this.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        // Keeps zoned date-time values from getting a bracketed zone id suffix in their text form.
        this.configure(SerializationFeature.WRITE_DATES_WITH_ZONE_ID, false);
        this.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        // Extra fields in incoming JSON are ignored instead of failing the whole read.
        this.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // we can only de-/serialize instance member variables
        this.setVisibility(this.getSerializationConfig().getDefaultVisibilityChecker()
            .withFieldVisibility(JsonAutoDetect.Visibility.ANY)
            .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
            .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
            .withCreatorVisibility(JsonAutoDetect.Visibility.NONE));
    }
}
