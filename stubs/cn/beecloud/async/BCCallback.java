// Stand-in for BeeCloud's BCCallback: told once when a request ends.
package cn.beecloud.async;

public interface BCCallback {
    void done(BCResult result);
}
