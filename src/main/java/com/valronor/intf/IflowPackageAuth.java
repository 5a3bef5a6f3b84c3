package com.valronor.intf;

import com.valronor.mode.FlowPackageAuth;

/** Result of the user authentication (chkUser.do). */
public interface IflowPackageAuth {
    void onResult(int result, FlowPackageAuth auth);
}
