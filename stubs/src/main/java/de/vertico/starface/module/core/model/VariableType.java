/*
 * Stand-in for the STARFACE host API: the PBX that loads this module cannot be had here.
 */
package de.vertico.starface.module.core.model;

public enum VariableType {
    STRING, NUMBER, BOOLEAN, MAP, LIST, FILE_RESOURCE
}
