/*
 * Forwards the module instance id to the injected FileComponent, the component type the contact
 * service bean uses to load, save and delete its contact files.
 */
package com.obmelix.starface.datev.service.bean;

import com.obmelix.starface.datev.service.ConfigurationService;
import com.obmelix.starface.datev.service.component.FileComponent;
import com.obmelix.starface.dependency.annotations.Autowired;
import com.obmelix.starface.dependency.annotations.Service;
import com.obmelix.starface.dependency.annotations.Singleton;

import java.util.UUID;

@Singleton
@Service
public class ConfigurationServiceBean implements ConfigurationService {

    @Autowired
    private FileComponent fileComponent;

    @Override
    public void setModuleInstanceId(UUID instanceId) {
        fileComponent.setModuleInstanceId(instanceId);
    }
}
