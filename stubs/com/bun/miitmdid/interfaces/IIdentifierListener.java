/*
 * Stand-in for the MSA OAID SDK's listener (the SDK is not served by any Maven registry).
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
