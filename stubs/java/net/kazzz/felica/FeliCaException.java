// Stand-in for the FeliCa reader library's FeliCaException (no such library is served): thrown when
// the simulated card does not answer.
package net.kazzz.felica;

public class FeliCaException extends Exception {
    public FeliCaException(String message) {
        super(message);
    }
}
