/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.vertico.starface.module.core.runtime;

/**
 * A module function: the host sets its input fields, calls execute and reads its output fields.
 */
public interface IBaseExecutable {

    void execute(IRuntimeEnvironment context) throws Exception;
}
