// Stands in for kotlinx.coroutines.channels.Channel: both ends of a channel.
package coroutines;

public interface Pipe extends SendPipe, ReceivePipe {
}
