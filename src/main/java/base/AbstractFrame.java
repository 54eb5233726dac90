package base;

/** The base class of the desugared records. */
public abstract class AbstractFrame {
}
