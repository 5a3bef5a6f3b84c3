package com.valronor.intf;

/** Result of a flow-package request: a FlowPackageListener code, whether data came, and the data. */
public interface IflowPackageInf<T> {
    void onResult(int result, boolean hasdata, T data);
}
