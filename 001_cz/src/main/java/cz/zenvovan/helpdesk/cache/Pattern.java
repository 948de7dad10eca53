package cz.zenvovan.helpdesk.cache;

/**
 * Pattern should identify uniquelly an Artefact.
 * Default toString() of all objects should be overrided, 
 * to make Cache working correctly and quickly.
 * 
 *
 */
public interface Pattern {

}
