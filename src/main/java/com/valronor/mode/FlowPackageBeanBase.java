/*
 * Every reply bean extends this, and the parser fills both fields through its shared parseBase
 * step.
 */
package com.valronor.mode;

import com.valronor.log.Logger;

/** Return code and message that every flow-package server reply carries. */
public class FlowPackageBeanBase {
    private String rescode;
    private String resmsg;

    public String getRescode() {
        return rescode;
    }

    public void setRescode(String rescode) {
        this.rescode = rescode;
    }

    public String getResmsg() {
        return resmsg;
    }

    public void setResmsg(String resmsg) {
        this.resmsg = resmsg;
    }

    /**
     * The log tag is the runtime subclass's simple name, so the line shows which reply it came
     * from.
     */
    public void print() {
        Logger.d(getClass().getSimpleName(), "rescode:" + rescode + ",resmsg:" + resmsg);
    }
}
