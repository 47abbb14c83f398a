/*
 * Builds a Jackson ObjectMapper whose constructors each pass their arguments to the matching
 * superclass constructor and then apply the same settings. Every instance therefore writes dates
 * as text instead of numeric timestamps, and serializes objects without properties instead of
 * failing on them.
 */
package com.obmelix.starface.common;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.DefaultDeserializationContext;
import com.fasterxml.jackson.databind.ser.DefaultSerializerProvider;

/**
 * extends jackson ObjectMapper to enable custom configuration
 */
public class JsonObjectMapper extends ObjectMapper {

    /**
     * constructor
     */
    public JsonObjectMapper() {
        super();
        configure();
    }

    /**
     * constructor
     *
     * @param jf
     */
    public JsonObjectMapper(JsonFactory jf) {
        super(jf);
        configure();
    }

    /**
     * constructor
     *
     * @param jf
     * @param sp
     * @param dc
     */
    public JsonObjectMapper(JsonFactory jf,
            DefaultSerializerProvider sp, DefaultDeserializationContext dc) {
        super(jf, sp, dc);
        configure();
    }

    /**
     * Runs after super(...) in each constructor, so these two settings override the Jackson
     * defaults, which are true for both features.
     */
    private void configure() {
        this.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        this.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }

    /**
     * unique id
     */
    private static final long serialVersionUID = 1L;
}
