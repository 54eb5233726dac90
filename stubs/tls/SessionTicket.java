// Stands in for agent15's NewSessionTicket as the client receives it.
package tls;

import tech.kwik.agent15.NewSessionTicket;

public final class SessionTicket {
    public final NewSessionTicket ticket;

    public SessionTicket(NewSessionTicket ticket) {
        this.ticket = ticket;
    }
}
