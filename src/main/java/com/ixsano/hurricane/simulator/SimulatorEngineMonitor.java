package com.ixsano.hurricane.simulator;

/**
 * The SimulatorEngineMonitor class implements a monitor type that simplifies
 * the interaction between itself and draw requests and the background simulator
 * thread.
 *
 */
public class SimulatorEngineMonitor {
    private static final int IDLE = 0;          // Simulator thread idle
    private static final int WORKING = 1;       // Simulator thread works
    private static final int WAITINPUT = 2;     // Simulator thread output data available

    /**
     * The state is static, so every monitor instance shares it.
     */
    private static int state = IDLE;

    /**
     * Acknowledge setting to Idle state.
     *
     * synchronized
     */
    public synchronized void setIdle() {
        state = IDLE;
        notifyAll();
    }

    /**
     * Acknowledge setting to Working state.
     *
     * synchronized
     */
    public synchronized void startWorking() {
        state = WORKING;
        notifyAll();
    }

    /**
     * Acknowledge setting to Data Ready state.
     *
     * synchronized
     */
    public synchronized void waitInput() {
        state = WAITINPUT;
        notifyAll();
    }

    /**
     * Wait until data is available from the simulator.
     *
     * synchronized
     * blocking
     */
    public synchronized void waitWhileWorking() {
        // The third argument is a timeout and IDLE is 0, so wait(0) blocks until notified.
        // Afterwards the state becomes WAITINPUT unless it is IDLE.
        waitAndSetState(WORKING, WAITINPUT, 0);
    }

    /**
     * Wait until input is asked from the simulator.
     *
     * synchronized
     * blocking
     */
    public synchronized boolean waitWhileInput() {
        // Checks again every 1000 ms while the state is WAITINPUT, then moves to WORKING. Returns
        // false if the state was set to IDLE.
        return waitAndSetState(WAITINPUT, WORKING, 1000);
    }

    /**
     * IDLE is never overwritten, and the result is false only when IDLE was reached. Interrupts
     * are swallowed and the wait simply resumes.
     */
    public synchronized boolean waitAndSetState(int waitState, int nextState, int timeout) {

        // Wait while waitState prevails.
        while (state == waitState) {
            try {
                wait(timeout);
            } catch(InterruptedException e) { }
        }

        // Do not change to a state other than IDLE if in IDLE state
        if (state != IDLE) {
            state = nextState;
        }

        // Wake up threads waiting for notification
        notifyAll();

        return (state != IDLE);
    }

}
