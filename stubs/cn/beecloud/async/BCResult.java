// Stand-in for BeeCloud's BCResult: what a BeeCloud request ends in (see entity.BCPayResult).
package cn.beecloud.async;

public interface BCResult {
}
