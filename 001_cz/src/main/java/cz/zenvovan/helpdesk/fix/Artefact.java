package cz.zenvovan.helpdesk.fix;

/**
 * Base artefact for communication in fix library.
 */
public interface Artefact {
}
