/*
 * Concrete component that reports type code 1 through getComponentType.
 */
package cz.zenvovan.helpdesk.middle;

/**
 * Impl pro test
 */
public class TestImpl extends AbstractComponentImpl implements Test {
    public int getComponentType() {
        return 1;
    }
}
