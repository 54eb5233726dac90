/*
 * Checks that Suppressor.addSuppressed attaches each exception to the receiver in call order, so
 * getSuppressed returns first and then second.
 */
package app.errors;

import static org.junit.Assert.assertArrayEquals;

import java.io.IOException;

import org.junit.Test;

public class SuppressorTest {
    @Test
    public void addSuppressedThroughReflectionKeepsTheExceptionOnTheReceiver() {
        IOException receiver = new IOException("write");
        IllegalStateException first = new IllegalStateException("close");
        RuntimeException second = new RuntimeException("flush");
        Suppressor suppressor = new Suppressor();
        suppressor.addSuppressed(receiver, first);
        suppressor.addSuppressed(receiver, second);
        assertArrayEquals(new Throwable[] {first, second}, receiver.getSuppressed());
    }
}
