package protocol;

/** The protocols a node serves; the node's protocols are its constants. */
public enum Protocols {
}
