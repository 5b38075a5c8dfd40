package com.jalterex.utilslibrary;

/**
 * Whether FemController may switch to its simulated mode when it finds no FEM board.
 */
public class SimulationSettings {

    public static boolean isSimulationAllowed() {
        // This build has only a stand-in for the FTDI driver (stubs/com/ftdi/j2xx), which finds no
        // board, so the app can run in the simulated mode alone.
        return true;
    }
}
