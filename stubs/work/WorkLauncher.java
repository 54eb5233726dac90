// Stands in for WorkManager's WorkLauncher: stops the run of a work that a start/stop token names.
package work;

import runtime.StartStopToken;

public interface WorkLauncher {
    void stopWork(StartStopToken token, int reason);
}
