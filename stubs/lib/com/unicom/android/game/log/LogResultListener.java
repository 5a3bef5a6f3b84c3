// Stand-in for the log SDK's result callback, which no registry serves.
package com.unicom.android.game.log;

public interface LogResultListener {
    void onLogResult(boolean ok);
}
