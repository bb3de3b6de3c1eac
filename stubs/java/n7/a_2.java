// Stand-in for the FeliCa reader library's FeliCaException (no such library is served): thrown when
// the simulated card does not answer.
package n7;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
