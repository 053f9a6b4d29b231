/*
 * Declares a no-argument, no-result callback that is run through invoke.
 */
package cn.cydevex.ui.widget;

public interface Callback {
    void invoke();
}
