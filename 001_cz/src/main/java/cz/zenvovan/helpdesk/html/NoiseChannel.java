package cz.zenvovan.helpdesk.html;

/**
 * Implementations transform one object per call; LinearNoiseChannel leaves process abstract.
 */
public interface NoiseChannel {
    /**
     * Accepts object and returns processed object.
     */
    public Object process( Object object);
}
