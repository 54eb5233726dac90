// Stands in for agent15's NewSessionTicket as the client receives it.
package tls;

import tech.kwik.agent15.NewSessionTicket;

public final class Keys {
    public final NewSessionTicket ticket;

    public Keys(NewSessionTicket ticket) {
        this.ticket = ticket;
    }
}
