package com.obmelix.starface.datev.service;

import java.util.UUID;

/**
 * This service configures the DATEV component.
 */
public interface ConfigurationService {

    /**
     * Set the module instance id.
     *
     * The module instance is required to access user and instance files.
     *
     * @param moduleInstanceId the moduleInstanceId to use
     */
    void setModuleInstanceId(UUID moduleInstanceId);
}
