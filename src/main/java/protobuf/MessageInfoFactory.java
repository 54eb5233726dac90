/*
 * Lets callers ask whether a class is supported and get its MessageInfo.
 */
package protobuf;

public interface MessageInfoFactory {

    boolean isSupported(Class<?> type);

    MessageInfo messageInfoFor(Class<?> type);
}
